/*
 * Hides the download progress dialog when its cancel button is pressed; the download thread is not
 * stopped by this.
 */
package com.torberix;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker updater;

	DismissClickListener(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (updater.progressDialog.isShowing()) {
			updater.progressDialog.dismiss();
		}
	}
}
