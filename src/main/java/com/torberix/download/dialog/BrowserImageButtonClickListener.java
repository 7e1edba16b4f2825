/*
 * Flips JavaScript on the dialog's web view and then reloads, so the current page is fetched again
 * under the new setting.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 切换网页脚本并重新载入 */
class BrowserImageButtonClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	BrowserImageButtonClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		boolean enabled = dialog.webView.getSettings().getJavaScriptEnabled();
		dialog.webView.getSettings().setJavaScriptEnabled(!enabled);
		dialog.webView.reload();
	}
}
