package com.torberix;

import android.content.DialogInterface;

class LoginCancelClickListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	LoginCancelClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The action that waited for the login is dropped.
		this.activity.pendingAction = 0;
		dialog.dismiss();
	}
}
