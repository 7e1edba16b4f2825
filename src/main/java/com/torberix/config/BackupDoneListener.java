package com.torberix.config;

import android.content.DialogInterface;

import com.torberix.BakupActivity;

/**
 * Uploads the finished backup archive to the backup account (BakupActivity logs in first).
 */
class BackupDoneListener implements DialogInterface.OnClickListener {
	final BookBackupHandler owner;
	final String fileName;

	BackupDoneListener(BookBackupHandler owner, String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((BakupActivity) this.owner.context).onLoginSuccess(this.fileName);
	}
}
