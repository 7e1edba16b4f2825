/*
 * Dialog button handler that closes its dialog, then has the search activity open the chapter
 * cache for the result at pos, which is passed through unchanged.
 */
package com.torberix.download;

import android.content.DialogInterface;

/**
 * Preview the found book in the temporary folder.
 */
class ChapterOptionNeutralListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;

	ChapterOptionNeutralListener(BookSearchActivity activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openChapterCache(pos);
	}
}
