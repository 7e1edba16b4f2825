/*
 * Cancels rather than dismisses the browser dialog, so its cancel listener also runs.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 关闭按钮 */
class BrowserButtonClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	BrowserButtonClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
