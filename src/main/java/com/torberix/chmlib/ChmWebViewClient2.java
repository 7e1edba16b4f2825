/*
 * Drives the activity's progress bar from page loads: each page start sets it to 50 and each
 * finish sets it to 100, with no values in between.
 */
package com.torberix.chmlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChmWebViewClient2 extends WebViewClient{
	
	final ChmWebBookActivity activity;
	
	ChmWebViewClient2(ChmWebBookActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		Log.d("yywview", "onPageFinished "+url);
		
		this.activity.progressBar.setProgress(100);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("yywview", "onPageStarted "+url);
		super.onPageStarted(view, url, favicon);
		
		this.activity.progressBar.setProgress(50);
	}

}
