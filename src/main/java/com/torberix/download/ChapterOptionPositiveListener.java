/*
 * Dialog button handler that closes its dialog, then passes pos and both flags unchanged to the
 * activity's openChapterWithFlags.
 */
package com.torberix.download;

import android.content.DialogInterface;

/**
 * Download the found book.
 */
class ChapterOptionPositiveListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final int pos;
	/**
	 * isnew and ischangeurl are fixed when the listener is built, so each dialog carries its own
	 * choice to the activity.
	 */
	final boolean isnew;
	final boolean ischangeurl;

	ChapterOptionPositiveListener(BookSearchActivity activity, int pos, boolean isnew, boolean ischangeurl) {
		this.activity = activity;
		this.pos = pos;
		this.isnew = isnew;
		this.ischangeurl = ischangeurl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openChapterWithFlags(pos, isnew, ischangeurl);
	}
}
