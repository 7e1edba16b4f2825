/*
 * Flips JavaScript on the loading dialog's web view and then reloads, so the current page is
 * fetched again under the new setting.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 切换网页脚本并重新载入 */
class LoadingImageButtonClickListener implements View.OnClickListener {
	final LoadingDialog dialog;

	LoadingImageButtonClickListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		boolean enabled = dialog.webView.getSettings().getJavaScriptEnabled();
		dialog.webView.getSettings().setJavaScriptEnabled(!enabled);
		dialog.webView.reload();
	}
}
