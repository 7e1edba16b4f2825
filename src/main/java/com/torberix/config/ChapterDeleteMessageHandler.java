package com.torberix.config;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the progress text of message 0 in the progress dialog; message 1 closes it.
 */
class ChapterDeleteMessageHandler extends Handler {
	final ChapterManagerHandler owner;

	ChapterDeleteMessageHandler(ChapterManagerHandler owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgid = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		if (msgid == 0) {
			this.owner.progressDialog.setMessage(text);
		} else if (msgid == 1) {
			this.owner.progressDialog.dismiss();
		}
	}
}
