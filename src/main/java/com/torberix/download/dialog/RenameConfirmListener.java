/*
 * Rename confirm handler for the search dialog: either opens chapters under the typed name or asks
 * for a name again.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.download.BookFileUtil;
import com.torberix.readbook.ListItem;

/** 改名保存：名字仍被占用时再问一次 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
	final EditText input;
	final ListItem item;

	RenameConfirmListener(SearchDialog dialog, EditText input, ListItem item) {
		this.dialog = dialog;
		this.input = input;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		// The name is only trimmed, not sanitized. An empty name reopens the dialog with
		// item.title instead, so "  " gives showRenameDialog(item, item.title); "Book2", with no
		// such directory, gives openChaptersAt(item, "Book2").
		String name = input.getText().toString().trim();
		if (name.length() == 0 || BookFileUtil.hasBookDir(name))
			dialog.showRenameDialog(item, name.length() == 0 ? item.title : name);
		else
			dialog.openChaptersAt(item, name);
	}
}
