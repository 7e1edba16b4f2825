/*
 * Book-exists handler: closes the prompt and asks the search dialog to open the item through
 * openTempChapters; the item is fixed at construction.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 书已存在：先预览 */
class ExistsNeutralListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;

	ExistsNeutralListener(SearchDialog dialog, ListItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.openTempChapters(item);
	}
}
