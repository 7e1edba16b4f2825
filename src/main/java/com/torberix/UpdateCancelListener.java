/*
 * Cancels the update dialog, which also fires any cancel listener it has, unlike a plain dismiss.
 */
package com.torberix;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final MsgActivity activity;

	UpdateCancelListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
