/*
 * Dialog button handler that cancels the dialog and posts code 5 with the stored text;
 * TxtExplorerHandler maps code 5 to startAsyncLoad with that text.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class StatusDialogListener implements DialogInterface.OnClickListener {

	StatusDialogListener(TxtExplorer explorer, String mark) {
		this.explorer = explorer;
		this.message = mark;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.postMessage(explorer, 5, message);
	}

	final TxtExplorer explorer;
	final String message;
}
