/*
 * Handles status messages from the update checker's worker threads on the handler's own thread.
 * Any message text goes onto the progress dialog. Status 8 closes the dialog and installs, 99
 * closes it after a delay, and 300 passes control to onFetchDone.
 */
package com.torberix;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;


class UpdateHandler extends Handler {
	final UpdateChecker updater;

	UpdateHandler(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message authMsg) {
		int msgid = authMsg.getData().getInt("msgid");
		String message = authMsg.getData().getString("msg");
				
		// Status 300 carries an empty string, so it also blanks the dialog text.
		if (this.updater.progressDialog != null && message != null)
			this.updater.progressDialog.setMessage(message);
	
		// Statuses 8 and 99 act only while the dialog is showing, so if the user hid it, a
		// finished download is not installed.
		if (msgid == 8 && this.updater.progressDialog.isShowing()) {
			this.updater.progressDialog.dismiss();

			this.updater.installApk();
		} else if (msgid == 99 && this.updater.progressDialog.isShowing()) {
			// The failure stays readable for five seconds without holding up the screen.
			final ProgressDialog dialog = this.updater.progressDialog;
			postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			}, 5000);
		} else if (msgid == 300) {
			this.updater.onFetchDone();
		}
	}
}
