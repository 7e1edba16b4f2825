package com.torberix;

import android.view.View;

import com.torberix.config.BookBackupHandler;

/**
 * Backs up the chosen book folders; the finished archive is then offered for upload.
 */
class BackupListClickListener implements View.OnClickListener {
	final BakupActivity activity;

	BackupListClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.backupHandler = new BookBackupHandler(this.activity, this.activity.siteList);
		this.activity.backupHandler.showOptionsDialog();
	}
}
