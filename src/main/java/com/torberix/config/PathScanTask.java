package com.torberix.config;

import java.io.File;

/**
 * Scans one folder for "aaread" folders on a background thread.
 */
class PathScanTask implements Runnable {
	final RootSelectDialog dialog;
	final String path;

	PathScanTask(RootSelectDialog dialog, String path) {
		this.dialog = dialog;
		this.path = path;
	}

	@Override
	public void run() {
		this.dialog.scanDirectories(new File(path), 0);
	}
}
