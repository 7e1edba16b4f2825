/*
 * In-app browser dialog built around a web view. onCreate inflates the layout, wires its two
 * buttons and sets zoom, wide viewport, a text encoding and a random user agent. loadPage has to
 * come after onCreate, since webView is assigned only there. The web client keeps link navigation
 * inside the view and shows the progress bar while loading. The back key walks the page history
 * and records the page being left in backUrl, read through getBackUrl. release clears the cache
 * and destroys the web view.
 */
package com.torberix.download.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torberix.BaseDialog;
import com.torberix.shu.ShuWebView;
import com.torberix.vipimage.UserAgents;
import com.aareades.R;

public class BrowserDialog extends BaseDialog {

	ShuWebView webView;
	private String url = null;
	String backUrl = null;

	ProgressBar progressBar = null;

	public BrowserDialog(Context context, int theme) {
		super(context, theme);
	}

	public void loadPage(String url, Boolean flag) {

		if (url != null) {
			if (!url.startsWith("http"))
				this.url = "http://" + url;
			else
				this.url = url;

			// flag is unboxed here, so passing a null Boolean throws NullPointerException.
			webView.getSettings().setJavaScriptEnabled(flag);

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.loadUrl(this.url);
		}
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void release() {
		if (webView != null) {
			webView.clearCache(true);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a5);
		initDialog();

		// Clearing this flag lets the window work with the input method, so the soft keyboard can
		// appear for page text fields.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button button = (Button) findViewById(R.id.be);
		button.setOnClickListener(new BrowserButtonClickListener(this));
		ImageButton imageButton = (ImageButton) findViewById(R.id.bg);
		imageButton.setOnClickListener(new BrowserImageButtonClickListener(this));
		webView = (ShuWebView) findViewById(R.id.bh);

		progressBar = (ProgressBar) findViewById(R.id.bf);
		progressBar.setVisibility(View.GONE);

		WebSettings webseting = webView.getSettings();
		webseting.setSupportZoom(true);
		webseting.setBuiltInZoomControls(true);
		webseting.setUseWideViewPort(true);

		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setDefaultTextEncodingName("gbk");
		webView.getSettings().setUserAgentString(UserAgents.randomUserAgent());
		webView.setWebViewClient(new BrowserWebClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event steps back; a repeated press or an empty history falls
			// through, clears backUrl and goes to the base handler.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (webView.canGoBack()) {
					// The current page is saved before goBack, so backUrl holds the page being
					// left.
					backUrl = webView.getUrl();
					webView.goBack();
					return true;
				}
			}
			this.backUrl = null;
		}
		return super.onKeyDown(keyCode, event);
	}

}
