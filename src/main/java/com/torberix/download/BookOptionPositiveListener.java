package com.torberix.download;

import android.content.DialogInterface;

/**
 * The book is on the shelf already: ask which of its chapters to download.
 */
class BookOptionPositiveListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;
	final String savePath;

	BookOptionPositiveListener(BookSearchActivity activity, int pos, String savePath) {
		this.activity = activity;
		this.pos = pos;
		this.savePath = savePath;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showDownloadDialog(pos, savePath);
	}
}
