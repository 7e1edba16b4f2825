/*
 * Confirm handler that closes the clicked dialog and then marks the stored chapter as selected.
 */
package com.torberix.download;

import android.content.DialogInterface;

import com.torberix.readbook.ChapterItem;

class ChapterConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	final BookDownloadDialog dialog;
	final ChapterItem item;
	ChapterConfirmListener(BookDownloadDialog dialog, ChapterItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// this.dialog is the download dialog; the parameter with the same name is the dialog that
		// was clicked.
		this.dialog.markSelected(item);

	}

}
