/*
 * Dialog button handler that cancels its dialog, then calls downBook with isnewbook and
 * ischangeurl both false, opening the chapter screen for the held item.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class DownBookClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final TopItem item;

	DownBookClickListener(TopTableActivity activity, TopItem item) {

		this.activity = activity;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
		activity.downBook(item, false, false);
	}
}
