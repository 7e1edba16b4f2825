/*
 * Runnable wrapper that has the history manager build its list when run.
 */
package com.torberix.fragment;

class LoadHistoryTask implements Runnable {
	final BookHistoryManager manager;

	LoadHistoryTask(BookHistoryManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.initList();
	}
}
