/*
 * Closes the book info dialog and starts nothing else; the stored search dialog is not touched.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

/** 书籍信息：取消 */
class InfoNegativeListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;

	InfoNegativeListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		
	}
}
