package com.torberix.download;

import android.content.DialogInterface;

/**
 * Download the book on the shelf again from the found address.
 */
class DownloadPositiveListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;

	DownloadPositiveListener(BookSearchActivity activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openChapterWithFlags(pos, false, true);
	}
}
