/*
 * Handles the confirm button of a text-input dialog for a CHM book. It cancels the dialog and
 * passes the ChmBook, with the typed text as its name, to TxtExplorer.processChm.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.chmlib.ChmBook;

class ChmInputListener implements DialogInterface.OnClickListener {

	ChmInputListener(TxtExplorer explorer, EditText input, ChmBook chmFile) {
		this.explorer = explorer;
		this.input = input;
		this.chmFile = chmFile;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		String path = input.getText().toString();
		TxtExplorer.processChm(explorer, chmFile, path);
	}

	final TxtExplorer explorer;
	final EditText input;
	final ChmBook chmFile;
}
