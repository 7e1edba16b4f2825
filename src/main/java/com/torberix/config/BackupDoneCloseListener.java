/*
 * Unlike BackupDoneListener, this button never calls BakupActivity.onLoginSuccess, so the finished
 * archive is not uploaded.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the dialog only.
 */
class BackupDoneCloseListener implements DialogInterface.OnClickListener {
	final BookBackupHandler owner;

	BackupDoneCloseListener(BookBackupHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
