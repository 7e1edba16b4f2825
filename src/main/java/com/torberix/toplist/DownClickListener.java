/*
 * Dialog button handler that cancels its dialog and passes the held item to doDown, which either
 * asks how to update or starts a new download.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class DownClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final TopItem item;

	DownClickListener(TopTableActivity activity, TopItem item) {

		this.activity = activity;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int i) {

		dialog.cancel();
		activity.doDown(item);
	}
}
