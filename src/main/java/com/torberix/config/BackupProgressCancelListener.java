package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the job after the current site.
 */
class BackupProgressCancelListener implements DialogInterface.OnCancelListener {
	final BookBackupHandler owner;

	BackupProgressCancelListener(BookBackupHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
	}
}
