/*
 * Dialog button handler that cancels its dialog and calls saveAs, which asks for a new book name
 * prefilled with the old one plus _1.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class SaveAsClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final TopItem item;

	SaveAsClickListener(TopTableActivity activity, TopItem item) {

		this.activity = activity;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int i) {

		dialog.cancel();
		activity.saveAs(item);
	}
}
