package com.torberix;

import android.content.DialogInterface;

/**
 * After a failed registration the register dialog opens again.
 */
class InfoDialogOkListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	InfoDialogOkListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.showLoginDialog();
	}
}
