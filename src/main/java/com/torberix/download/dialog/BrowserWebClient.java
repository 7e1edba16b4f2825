/*
 * Web client for BrowserDialog that shows its progress bar while a page loads and hides it when
 * loading ends.
 */
package com.torberix.download.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebClient extends WebViewClient {
	final BrowserDialog dialog;

	BrowserWebClient(BrowserDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the link here and returning true keeps every followed link inside this web view.
		view.loadUrl(url);
		return true;
	}

}
