/*
 * Closes the sort dialog with selectedIndex as it was, so the list is not filled again.
 */
package com.torberix;

import android.content.DialogInterface;

class SortCancelListener implements DialogInterface.OnClickListener {
	final BaseListActivity activity;

	SortCancelListener(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
