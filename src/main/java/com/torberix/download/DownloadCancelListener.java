/*
 * Dialog button handler that only dismisses the dialog it is attached to; nothing further is
 * started.
 */
package com.torberix.download;

import android.content.DialogInterface;

/**
 * Close the download question.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;

	DownloadCancelListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
