/*
 * When the dialog this listener is registered on is dismissed, calls reset on the owning
 * BookSearchActivity's shelfDialog.
 */
package com.torberix.download;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	final BookSearchActivity activity;

	DismissListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
		activity.shelfDialog.reset();
	}
}
