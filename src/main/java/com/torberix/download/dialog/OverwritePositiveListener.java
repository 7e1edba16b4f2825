/*
 * Closes the prompt and calls openChapters(item, false, true), the same call InfoPositiveListener
 * makes when built with false and true.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 覆盖已有的书 */
class OverwritePositiveListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;

	OverwritePositiveListener(SearchDialog dialog, ListItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.openChapters(item, false, true);
	}
}
