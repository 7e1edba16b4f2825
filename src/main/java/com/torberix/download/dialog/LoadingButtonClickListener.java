/*
 * Cancels rather than dismisses the loading dialog, so any cancel listener registered on it also
 * runs.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 关闭按钮 */
class LoadingButtonClickListener implements View.OnClickListener {
	final LoadingDialog dialog;

	LoadingButtonClickListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
