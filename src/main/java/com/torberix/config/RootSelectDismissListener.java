/*
 * When a dialog it is registered on is dismissed, calls addSelectedFolder on the RootSelectDialog.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectDismissListener implements DialogInterface.OnDismissListener {
	final RootSelectDialog dialog;

	RootSelectDismissListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.addSelectedFolder();
	}
}
