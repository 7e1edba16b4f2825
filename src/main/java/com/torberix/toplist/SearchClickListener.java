/*
 * Dialog button handler that cancels its dialog and opens the book search screen, using the stored
 * name as the query.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

class SearchClickListener implements
		android.content.DialogInterface.OnClickListener {

	final TopTableActivity activity;
	final String name;

	SearchClickListener(TopTableActivity activity,
			String name) {

		this.activity= activity;
		this.name = name;
	}

	public void onClick(DialogInterface dialog, int i) {

		dialog.cancel();
		activity.openSearchIntent(name);
	}
}
