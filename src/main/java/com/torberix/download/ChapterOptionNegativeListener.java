/*
 * Dialog button handler that closes its dialog first, then asks the search activity to show the
 * preview dialog for the result at pos, passed through unchanged.
 */
package com.torberix.download;

import android.content.DialogInterface;

/**
 * Show the found book's web page.
 */
class ChapterOptionNegativeListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;

	ChapterOptionNegativeListener(BookSearchActivity activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showPreviewDialog(pos);
	}
}
