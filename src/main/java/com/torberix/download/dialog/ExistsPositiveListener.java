/*
 * Book-exists handler: closes the prompt and hands item and newName to showOverwriteConfirm,
 * rather than opening chapters itself.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 书已存在：覆盖 */
class ExistsPositiveListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;
	final String newName;

	ExistsPositiveListener(SearchDialog dialog, ListItem item, String newName) {
		this.dialog = dialog;
		this.item = item;
		this.newName = newName;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.showOverwriteConfirm(item, newName);
	}
}
