/*
 * When the browser dialog is cancelled, copies the web view's current URL into the search input
 * and sends message 0 to the search dialog. A null URL changes nothing.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

/** 关闭网页时把当前网址填入地址栏并读取 */
class BrowserCancelListener implements DialogInterface.OnCancelListener {
	final SearchDialog dialog;

	BrowserCancelListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		String url = dialog.browserDialog.webView.getUrl();
		if (url != null) {
			dialog.searchInput.setText(url);
			dialog.sendMessage(0, null);
		}
	}
}
