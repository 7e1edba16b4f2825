/*
 * Dialog button handler that cancels the dialog and opens TxtExplorer.showBookRenameDialog for the
 * stored book source and name; no deletion happens in this code.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.source.BookSource;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	ConfirmDeleteListener(TxtExplorer explorer, BookSource item, String name) {
		this.explorer = explorer;
		this.item = item;
		this.name = name;
	}

	/**
	 * The dialog is cancelled before the save-as name is asked for.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.showBookRenameDialog(explorer, item, name);
	}

	final TxtExplorer explorer;
	final BookSource item;
	final String name;
}
