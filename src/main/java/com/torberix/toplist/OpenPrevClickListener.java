/*
 * Dialog button handler that cancels its dialog and calls openPrevIntent, which opens the chapter
 * screen for the item with a temporary save path.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class OpenPrevClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final TopItem item;

	OpenPrevClickListener(TopTableActivity activity, TopItem item) {

		this.activity = activity;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int i) {

		dialog.cancel();
		activity.openPrevIntent(item);
	}
}
