/*
 * Runs one of two jobs on its own thread, chosen by the constructor: a server URL check on a
 * MsgActivity, or an update download on an UpdateChecker, each given the release flag.
 */
package com.torberix;

class DownloadThread extends Thread {
	final UpdateChecker updater;
	boolean releaseMode = true;
	MsgActivity about = null;

	public DownloadThread(UpdateChecker updater, boolean releaseMode) {
		this.updater = updater;
		this.releaseMode = releaseMode;
	}

	public DownloadThread(MsgActivity about, boolean releaseMode) {
		this.updater = null;
		this.about = about;
		this.releaseMode = releaseMode;
	}

	@Override
	public void run() {
		// Only the second constructor sets about, so a non-null value selects the URL check;
		// otherwise updater is used.
		if (this.about != null)
			this.about.checkServerUrls(this.releaseMode);
		else
			this.updater.downloadUpdate(this.releaseMode);
	}
}
