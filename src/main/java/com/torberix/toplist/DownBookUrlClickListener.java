/*
 * Dialog button handler that cancels its dialog, then calls downBook for the held item with
 * isnewbook false and ischangeurl true.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class DownBookUrlClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final TopItem item;

	DownBookUrlClickListener(TopTableActivity activity, TopItem item) {

		this.activity = activity;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
		activity.downBook(item, false, true);
	}
}
