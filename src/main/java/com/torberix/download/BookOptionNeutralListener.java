package com.torberix.download;

import android.content.DialogInterface;

/**
 * The book is on the shelf already: preview the found one in the temporary folder.
 */
class BookOptionNeutralListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;

	BookOptionNeutralListener(BookSearchActivity activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openChapterCache(pos);
	}
}
