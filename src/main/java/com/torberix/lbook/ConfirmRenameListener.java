/*
 * Dialog button handler that cancels the dialog and renames the stored book source through
 * TxtExplorer.renameBookFile. It uses the name fixed at construction, not any typed input.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.source.BookSource;

class ConfirmRenameListener implements DialogInterface.OnClickListener {

	ConfirmRenameListener(TxtExplorer explorer, BookSource item, String name) {
		this.explorer = explorer;
		this.item = item;
		this.name = name;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.renameBookFile(explorer, item, name);
	}

	final TxtExplorer explorer;
	final BookSource item;
	final String name;
}
