/*
 * Dialog button that cancels the update prompt, then asks MsgActivity to show its progress dialog,
 * passing the force flag through unchanged.
 */
package com.torberix;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final MsgActivity activity;
	final boolean force;

	UpdateConfirmListener(MsgActivity activity, boolean force) {
		this.activity = activity;
		this.force = force;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		this.activity.showProgressDialog(this.force);
	}
}
