/*
 * Cancels the clicked alert, clears the RootSelectDialog's searching flag, detaches its list
 * adapter, and then cancels the RootSelectDialog itself.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectCloseListener implements DialogInterface.OnClickListener {
	final RootSelectDialog dialog;

	RootSelectCloseListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which) {
		alertDialog.cancel();
		this.dialog.searching = false;

		this.dialog.listView.setAdapter(null);

		this.dialog.cancel();
	}
}
