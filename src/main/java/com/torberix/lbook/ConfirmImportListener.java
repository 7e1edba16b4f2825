package com.torberix.lbook;

import android.content.DialogInterface;

/**
 * Closes the dialog, then posts id 2, which starts unzipping the backup at path.
 */
class ConfirmImportListener implements DialogInterface.OnClickListener {

	ConfirmImportListener(BookImportExplorer explorer, String path) {
		this.explorer = explorer;
		this.path = path;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		BookImportExplorer.sendHandlerMessage(explorer, 2, path);
	}

	final BookImportExplorer explorer;
	final String path;
}
