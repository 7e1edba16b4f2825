/*
 * Negative button of the restore prompt in BookImportExplorer; cancelling posts no restore
 * message, so nothing is unzipped.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

/**
 * Only cancels the restore confirm dialog.
 */
class CancelImportListener implements DialogInterface.OnClickListener {

	CancelImportListener(BookImportExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final BookImportExplorer explorer;
}
