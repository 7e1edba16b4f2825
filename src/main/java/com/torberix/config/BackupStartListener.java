package com.torberix.config;

import android.content.DialogInterface;

/**
 * Shows the progress dialog and runs the job on a worker thread.
 */
class BackupStartListener implements DialogInterface.OnClickListener {
	final BookBackupHandler owner;

	BackupStartListener(BookBackupHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.owner.cancelled = false;
		this.owner.progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				owner.runBackup();
			}
		}.start();
	}
}
