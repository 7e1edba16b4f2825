package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the job after the current site.
 */
class BookDeleteProgressCancelListener implements DialogInterface.OnCancelListener {
	final BookManagerHandler owner;

	BookDeleteProgressCancelListener(BookManagerHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
	}
}
