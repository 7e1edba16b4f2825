/*
 * Closes the register dialog without registering or posting any message to the activity.
 */
package com.torberix;

import android.content.DialogInterface;

class RegisterCancelClickListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	RegisterCancelClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
