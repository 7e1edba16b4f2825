/*
 * Closes the update offer dialog and then starts the update download in the mode the dialog was
 * built with.
 */
package com.torberix;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker updater;
	final boolean releaseMode;

	RetryClickListener(UpdateChecker updater, boolean releaseMode) {
		this.updater = updater;
		this.releaseMode = releaseMode;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();

		// Any exception from starting the download is dropped, so the click has no visible effect
		// in that case.
		try {
			this.updater.startDownload(this.releaseMode);
		} catch (Exception err) {
		}

	}
}
