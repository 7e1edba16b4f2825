/*
 * Dialog button handler that cancels the DialogInterface reporting the click, not the
 * RootSelectDialog passed to its constructor.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectCancelListener implements DialogInterface.OnClickListener {
	final RootSelectDialog dialog;

	RootSelectCancelListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
