/*
 * Sets the dialog's searching flag and then scans from depth 0 via scanDirectories. It tries
 * /storage, then /mnt, then /, and scans only the first of these that exists.
 */
package com.torberix.config;

import java.io.File;

class RootSelectScanRunnable implements Runnable {
	final RootSelectDialog dialog;

	RootSelectScanRunnable(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		this.dialog.searching = true;

		File root = new File("/storage");
		if (root != null && root.exists()) {
			this.dialog.scanDirectories(root, 0);
		} else {
			root = new File("/mnt");
			if (root != null && root.exists()) {
				this.dialog.scanDirectories(root, 0);

			} else {

				root = new File("/");
				if (root != null && root.exists()) {
					this.dialog.scanDirectories(root, 0);

				}

			}

		}
	}
}
