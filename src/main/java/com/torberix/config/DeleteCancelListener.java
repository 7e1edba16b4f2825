/*
 * Unlike DeleteConfirmListener, this leaves rootItems, itemsByPath, the selection and the folder
 * on disk as they were.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Closes the alert only.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	final RootSelectDialog dialog;

	DeleteCancelListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which) {
		alertDialog.dismiss();
	}
}
