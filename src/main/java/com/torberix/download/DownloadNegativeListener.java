package com.torberix.download;

import android.content.DialogInterface;

/**
 * Pick the chapter of the book on the shelf to start the download from.
 */
class DownloadNegativeListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;

	DownloadNegativeListener(BookSearchActivity activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showBookInfoDialog(pos, true, true);
	}
}
