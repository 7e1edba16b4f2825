package com.torberix.download;

import android.content.DialogInterface;

/**
 * Ask which chapters of the found book to download.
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
		activity.showDownloadDialog(pos, ((com.torberix.readbook.ListItem) activity.resultItems.get(pos)).title);
	}
}
