package com.torberix.download;

/**
 * Runs a search over the sites in use, off the UI thread.
 */
class SearchStartTask implements Runnable {
	final BookSearchActivity activity;

	SearchStartTask(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.searchSites();
	}
}
