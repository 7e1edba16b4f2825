/*
 * Closes MsgActivity's progress dialog from a dialog button if it is showing; progressDialog must
 * be set before this runs.
 */
package com.torberix;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener {
	final MsgActivity activity;

	ProgressCancelListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.dismiss();
		}
	}
}
