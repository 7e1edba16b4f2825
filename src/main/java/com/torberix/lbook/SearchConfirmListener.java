/*
 * Dialog confirm handler that passes the input field's current text, together with the keyword
 * given at construction, to shareImage; which button was pressed makes no difference.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchConfirmListener implements DialogInterface.OnClickListener {
	final TxtBookActivity activity;

	final EditText input;

	final String keyword;

	SearchConfirmListener(TxtBookActivity activity, EditText input,
			String keyword) {
		this.activity = activity;
		this.input = input;
		this.keyword = keyword;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.shareImage(input.getText().toString(), keyword);
	}
}
