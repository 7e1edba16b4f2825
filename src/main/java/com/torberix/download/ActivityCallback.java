package com.torberix.download;

import android.content.DialogInterface;

/**
 * Confirms the download: the staged cover is moved and the book opens.
 */
class ActivityCallback implements DialogInterface.OnClickListener {
	final BookInfoDialog dialog;

	ActivityCallback(BookInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.moveCoverAndOpen();
	}
}
