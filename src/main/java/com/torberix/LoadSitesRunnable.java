/*
 * Scans the local backups and then refreshes the list view, in that order, on whatever thread runs
 * it.
 */
package com.torberix;

class LoadSitesRunnable implements Runnable {
	final BakupActivity activity;

	LoadSitesRunnable(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.scanLocalBackups();
		this.activity.refreshListView();
	}
}
