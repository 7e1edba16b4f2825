/*
 * Runs MsgActivity.fetchDescConfig on a separate thread once start is called.
 */
package com.torberix;

class VersionCheckThread extends Thread {
	final MsgActivity activity;

	VersionCheckThread(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.fetchDescConfig();
	}
}
