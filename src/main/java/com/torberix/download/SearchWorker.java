/*
 * Background task that keeps searching the next site for one key until cancelled or searchNextSite
 * returns false.
 */
package com.torberix.download;

class SearchWorker implements Runnable {
	final BookSearchActivity activity;
	final SearchKey result;
	SearchWorker(BookSearchActivity activity, SearchKey result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {
		while (!activity.searchCancelled) {
			if (!activity.searchNextSite(result))
				break;
		}
		// The lock makes concurrent decrements safe; only the last worker to finish reports status
		// -1 with empty text.
		synchronized (activity) {
			if (--activity.pendingCount == 0) {
				activity.notifyStatus(-1, "");
			}
		}
	}

}
