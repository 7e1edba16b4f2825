/*
 * Confirm button that removes one root: the item first leaves RootSelectDialog's list, path map
 * and selection, then its folder is deleted and the list redrawn.
 */
package com.torberix.config;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes a reading folder and takes it off the list.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final RootSelectDialog dialog;
	final RootItem item;

	DeleteConfirmListener(RootSelectDialog dialog, RootItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which) {
		alertDialog.dismiss();
		this.dialog.rootItems.remove(item);
		this.dialog.itemsByPath.remove(item.path);
		// Dropping a selection that pointed at the removed root makes ConfirmClickListener ask for
		// a new one instead of using it.
		if (this.dialog.selectedItem == item) {
			this.dialog.selectedItem = null;
		}
		this.dialog.deleteFile(new File(item.path));
		this.dialog.infoAdapter.notifyDataSetChanged();
	}
}
