package com.torberix;

class DownloadThread extends Thread {
	final UpdateChecker updater;
	boolean releaseMode = true;

	public DownloadThread(UpdateChecker updater, boolean releaseMode) {
		this.updater = updater;
		this.releaseMode = releaseMode;
	}

	@Override
	public void run() {
		this.updater.downloadUpdate(this.releaseMode);
	}
}
