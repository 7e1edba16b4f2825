/*
 * Closes the restore dialog; no download or unpack starts, unlike RestoreConfirmClickListener.
 */
package com.torberix;

import android.content.DialogInterface;

class RestoreCancelClickListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	RestoreCancelClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
