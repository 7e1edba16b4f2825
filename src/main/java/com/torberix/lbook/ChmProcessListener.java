/*
 * Dialog button handler that cancels the dialog and sends the stored CHM book to
 * TxtExplorer.processChm under the stored path, without asking for a new name.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.chmlib.ChmBook;

class ChmProcessListener implements DialogInterface.OnClickListener {

	ChmProcessListener(TxtExplorer explorer, ChmBook book, String path) {
		this.explorer = explorer;
		this.chmFile = book;
		this.path = path;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.processChm(explorer, chmFile, path);
	}

	final TxtExplorer explorer;
	final ChmBook chmFile;
	final String path;
}
