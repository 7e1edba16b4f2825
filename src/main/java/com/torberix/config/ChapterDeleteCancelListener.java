/*
 * Unlike ChapterDeleteStartListener, this button starts no worker thread and leaves
 * ChapterManagerHandler's cancelled flag and progress dialog untouched.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the dialog only.
 */
class ChapterDeleteCancelListener implements DialogInterface.OnClickListener {
	final ChapterManagerHandler owner;

	ChapterDeleteCancelListener(ChapterManagerHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
