/*
 * Dialog confirm handler that renames the current book from the trimmed input text, updating both
 * bookRecord and bookView. Blank input leaves the name as it was, but the record is still saved.
 * If finishOnBack is set, the activity finishes after the save.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameBookClickListener implements DialogInterface.OnClickListener {
	final TxtBookActivity activity;

	final EditText input;

	final boolean finishOnBack;

	RenameBookClickListener(TxtBookActivity activity, EditText input,
			boolean finishOnBack) {
		this.activity = activity;
		this.input = input;
		this.finishOnBack = finishOnBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		String txt = input.getText().toString().trim();
		if (txt.length() > 0) {
			activity.bookRecord.name = txt;
			activity.bookView.setBookname(txt);
		}
		activity.saveRecord(true);
		if (finishOnBack)
			activity.finish();
	}
}
