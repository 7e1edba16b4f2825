/*
 * Cancels rather than dismisses the search dialog, so any cancel listener registered on it also
 * runs.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 取消按钮：关闭对话框 */
class CancelClickListener implements View.OnClickListener {
	final SearchDialog dialog;

	CancelClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
