package com.torberix;

import android.content.DialogInterface;

/**
 * After a failed login the login dialog opens again.
 */
class MessageDialogOkListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	MessageDialogOkListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.promptLogin();
	}
}
