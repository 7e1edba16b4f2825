/*
 * Confirm button of a book list delete prompt: cancels the dialog, then has the fragment remove
 * the downloaded item at the index captured at build time.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class DeleteConfirmListener3 implements DialogInterface.OnClickListener {
	final BooklistFragement fragment;
	final int index;

	DeleteConfirmListener3(BooklistFragement fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		fragment.removeDownloadedItem(index);
	}
}
