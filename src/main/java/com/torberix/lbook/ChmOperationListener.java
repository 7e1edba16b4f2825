/*
 * Dialog button handler that cancels the dialog and opens TxtExplorer.showChmRenameDialog with the
 * stored CHM book and path.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.chmlib.ChmBook;

class ChmOperationListener implements DialogInterface.OnClickListener {

	ChmOperationListener(TxtExplorer explorer, ChmBook book, String path) {
		this.explorer = explorer;
		this.chmFile = book;
		this.path = path;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.showChmRenameDialog(explorer, chmFile, path);
	}

	final TxtExplorer explorer;
	final ChmBook chmFile;
	final String path;
}
