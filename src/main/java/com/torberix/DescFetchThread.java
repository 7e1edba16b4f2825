/*
 * Runs the update description fetch on its own thread, so the mirror requests and their pauses
 * stay off the caller's thread.
 */
package com.torberix;

class DescFetchThread extends Thread {
	final UpdateChecker updater;

	DescFetchThread(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void run() {
		this.updater.fetchDescription();
	}
}
