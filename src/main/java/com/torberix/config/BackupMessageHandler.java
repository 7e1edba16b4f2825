package com.torberix.config;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the progress text of message 0 in the progress dialog; message 2 (the archive path) closes it and shows where the backup went.
 */
class BackupMessageHandler extends Handler {
	final BookBackupHandler owner;

	BackupMessageHandler(BookBackupHandler owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgid = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		if (msgid == 0) {
			this.owner.progressDialog.setMessage(text);
		} else if (msgid == 2) {
			this.owner.progressDialog.dismiss();
			this.owner.showAlert(text);
		}
	}
}
