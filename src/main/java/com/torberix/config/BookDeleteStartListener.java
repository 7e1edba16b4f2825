package com.torberix.config;

import android.content.DialogInterface;

import com.torberix.vipimage.AppSettings;

/**
 * Shows the progress dialog and runs the job on a worker thread.
 */
class BookDeleteStartListener implements DialogInterface.OnClickListener {
	final BookManagerHandler owner;

	BookDeleteStartListener(BookManagerHandler owner) {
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
				owner.deleteAllBooks();
				// Set before message 1 closes the dialog, so the shelf reloads when the main screen starts again.
				AppSettings.isAutoUpdateFlag = true;
				owner.sendMessage(1, null);
			}
		}.start();
	}
}
