/*
 * Dialog button handler that just cancels its dialog; selectOverUpdate uses it for the neutral
 * choice.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class DismissClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;

	DismissClickListener(TopTableActivity activity) {

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
	}
}
