/*
 * Book-exists handler: closes the prompt, then opens the search dialog's rename dialog for the
 * item, passing the newName captured when the listener was built.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 书已存在：改名保存 */
class ExistsNegativeListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;
	final String newName;

	ExistsNegativeListener(SearchDialog dialog, ListItem item, String newName) {
		this.dialog = dialog;
		this.item = item;
		this.newName = newName;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.showRenameDialog(item, newName);
	}
}
