/*
 * Dialog button handler that does nothing beyond cancelling the dialog it belongs to.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {

	NoopDialogListener(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final TxtExplorer explorer;
}
