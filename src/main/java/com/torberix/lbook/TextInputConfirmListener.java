/*
 * Dialog confirm handler that cancels the dialog, reads the typed text, and renames the stored
 * book source to it through TxtExplorer.renameBookFile. The name is read from the input field at
 * click time.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.source.BookSource;

class TextInputConfirmListener implements DialogInterface.OnClickListener {

	TextInputConfirmListener(TxtExplorer explorer, EditText input,
			BookSource item) {
		this.explorer = explorer;
		this.input = input;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		String bookName = input.getText().toString();
		TxtExplorer.renameBookFile(explorer, item, bookName);
	}

	final TxtExplorer explorer;
	final EditText input;
	final BookSource item;
}
