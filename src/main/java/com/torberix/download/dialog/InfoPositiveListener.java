/*
 * Book info handler: closes the dialog and calls openChapters with the item and both flags exactly
 * as given at construction. OverwritePositiveListener makes the same call with false and true.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

import com.torberix.readbook.ListItem;

/** 书籍信息：下载 */
class InfoPositiveListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final ListItem item;
	final boolean isupdate;
	final boolean up;

	InfoPositiveListener(SearchDialog dialog, ListItem item, boolean isupdate, boolean up) {
		this.dialog = dialog;
		this.item = item;
		this.isupdate = isupdate;
		this.up = up;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		dialog.openChapters(item, isupdate, up);
	}
}
