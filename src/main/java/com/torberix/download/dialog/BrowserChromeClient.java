/*
 * Mirrors the WebView load progress, 0 to 100, onto the browser dialog's progress bar before the
 * default handling runs.
 */
package com.torberix.download.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 显示网页载入进度 */
class BrowserChromeClient extends WebChromeClient {
	final BrowserDialog dialog;

	BrowserChromeClient(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		dialog.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
