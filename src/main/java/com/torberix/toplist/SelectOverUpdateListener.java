/*
 * Dialog button handler that closes the dialog and then asks the activity to select the given
 * item, whichever button was pressed.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class SelectOverUpdateListener implements
DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	SelectOverUpdateListener(
			TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int whichButton) {
		dialog.cancel();
		activity.selectOverUpdate(item);
	}
}
