/*
 * Dialog button handler that cancels the dialog which raised the click, whichever button it was.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelClickListener2 implements
		android.content.DialogInterface.OnClickListener {
	final BookDownloadDialog dialog;
	CancelClickListener2(BookDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}

}
