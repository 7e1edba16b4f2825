/*
 * Closes the update offer dialog when its negative button is pressed; nothing else happens on the
 * checker.
 */
package com.torberix;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker updater;

	CancelClickListener(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
