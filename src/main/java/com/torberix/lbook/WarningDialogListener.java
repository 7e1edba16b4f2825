/*
 * Dialog button handler that cancels the dialog and posts code 2 with the stored text;
 * TxtExplorerHandler handles code 2 by showing progress and loading that file.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class WarningDialogListener implements DialogInterface.OnClickListener {

	WarningDialogListener(TxtExplorer explorer, String message) {
		this.explorer = explorer;
		this.message = message;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.postMessage(explorer, 2, message);
	}

	final TxtExplorer explorer;
	final String message;
}
