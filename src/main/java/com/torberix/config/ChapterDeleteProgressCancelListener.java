package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the job after the current site.
 */
class ChapterDeleteProgressCancelListener implements DialogInterface.OnCancelListener {
	final ChapterManagerHandler owner;

	ChapterDeleteProgressCancelListener(ChapterManagerHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
	}
}
