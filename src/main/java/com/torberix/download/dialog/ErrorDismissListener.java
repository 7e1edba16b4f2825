/*
 * Only dismisses the error dialog that was clicked; the stored search dialog is left untouched.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

/** 关闭错误提示 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;

	ErrorDismissListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
