/*
 * Routes download and version-info messages to MsgActivity.
 */
package com.torberix;

import android.os.Handler;
import android.os.Message;

/**
 * Same codes as UpdateHandler: 0 progress text, 8 download finished, 99 download failed,
 * 300 description fetched.
 */
class MsgHandler extends Handler {
	final MsgActivity activity;

	MsgHandler(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgid = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		// Checked before the null test, so the description is shown even with no progress dialog;
		// the other codes are dropped when there is none.
		if (msgid == 300) {
			this.activity.updateVersionInfo();
			return;
		}
		if (this.activity.progressDialog == null)
			return;
		if (msgid == 0) {
			this.activity.progressDialog.setMessage(text);
		} else if (msgid == 8) {
			// Code 8 closes the dialog before installing; 99 only closes it.
			this.activity.progressDialog.dismiss();
			this.activity.installApk();
		} else if (msgid == 99) {
			this.activity.progressDialog.dismiss();
		}
	}
}
