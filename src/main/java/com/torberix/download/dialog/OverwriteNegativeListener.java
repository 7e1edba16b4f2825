/*
 * Closes the overwrite prompt and reopens the rename dialog with the item's own title as the
 * starting name; item.title is read at click time.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 不覆盖，改名保存 */
class OverwriteNegativeListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;

	OverwriteNegativeListener(SearchDialog dialog, ListItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.showRenameDialog(item, item.title);
	}
}
