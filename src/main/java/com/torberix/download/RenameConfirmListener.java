/*
 * Dialog button handler that takes the typed name and either opens the chapter activity under it
 * or reopens the rename dialog.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the found book under the typed name; a name in use asks again.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	final EditText input;
	final int pos;

	RenameConfirmListener(BookSearchActivity activity, EditText input, int pos) {
		this.activity = activity;
		this.input = input;
		this.pos = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The name is trimmed and then cleaned by sanitizeFileName; the cleaned form is what gets
		// checked and passed on. If it is empty, or a book directory of that name exists, the
		// rename dialog reopens with that cleaned name.
		String name = BookFileUtil.sanitizeFileName(input.getText().toString().trim());
		if (name.length() == 0 || BookFileUtil.hasBookDir(name))
			activity.showRenameDialog(pos, name);
		else
			activity.openChapterActivity(pos, name);
	}
}
