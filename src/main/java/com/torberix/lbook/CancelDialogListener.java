/*
 * Dialog button handler whose only action is cancelling the dialog it was clicked in.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	CancelDialogListener(TxtExplorer txtexpa) {
		this.explorer = txtexpa;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final TxtExplorer explorer;
}
