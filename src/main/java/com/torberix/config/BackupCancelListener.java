/*
 * Dialog button for BookBackupHandler that leaves its cancelled flag and progress dialog
 * untouched, so no backup thread starts.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the dialog only.
 */
class BackupCancelListener implements DialogInterface.OnClickListener {
	final BookBackupHandler owner;

	BackupCancelListener(BookBackupHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
