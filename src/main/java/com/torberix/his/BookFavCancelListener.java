/*
 * Negative button of the bookmark delete prompt: only cancels the dialog, so the bookmark list and
 * file stay as they were.
 */
package com.torberix.his;

import android.content.DialogInterface;

class BookFavCancelListener implements DialogInterface.OnClickListener {
	final Object owner;

	BookFavCancelListener(Object owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
