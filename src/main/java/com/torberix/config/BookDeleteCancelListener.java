/*
 * Unlike BookDeleteStartListener, this button starts no worker thread and leaves
 * BookManagerHandler's cancelled flag and progress dialog untouched.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the dialog only.
 */
class BookDeleteCancelListener implements DialogInterface.OnClickListener {
	final BookManagerHandler owner;

	BookDeleteCancelListener(BookManagerHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
