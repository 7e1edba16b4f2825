/*
 * Dialog button handler that closes the dialog, then passes the typed text and the chosen item to
 * the activity's save-as action.
 */
package com.torberix.toplist;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveAsClickListener2 implements
DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final EditText input;
	final TopItem item;

	SaveAsClickListener2(
			TopTableActivity activity, EditText input, TopItem item) {
		this.activity = activity;
		this.input = input;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int whichButton) {
		dialog.cancel();
		// The field is read at click time, so the text is whatever the user typed before pressing
		// the button.
		String txt = input.getText()
				.toString();
		activity.openSaveAsIntent(item, txt);
	}
}
