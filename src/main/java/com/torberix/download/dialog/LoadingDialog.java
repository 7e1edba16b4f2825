/*
 * Web page dialog set up like BrowserDialog, but with its own layout and its own listener and
 * client classes. onCreate assigns webView and the progress bar, so loadPage needs to run after
 * it. The back key steps back through the page history while there is history, saving the page
 * being left in backUrl.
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
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.UserAgents;
import com.aareades.R;

public class LoadingDialog extends BaseDialog {

	ShuWebView webView;
	private String url = null;
	String backUrl = null;

	ProgressBar progressBar = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public void loadPage(String url, Boolean flag) {

		if (url != null) {
			if (!url.startsWith("http"))
				this.url = "http://" + url;
			else
				this.url = url;

			// flag is unboxed, so a null Boolean throws NullPointerException.
			webView.getSettings().setJavaScriptEnabled(flag);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.loadUrl(this.url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m);
		initDialog();

		// Clearing this flag lets the window use the input method, so the soft keyboard can appear
		// for page text fields.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button button = (Button) findViewById(R.id.be);
		button.setOnClickListener(new LoadingButtonClickListener(this));
		ImageButton imageButton = (ImageButton) findViewById(R.id.bg);
		imageButton.setOnClickListener(new LoadingImageButtonClickListener(this));
		webView = (ShuWebView) findViewById(R.id.bh);
		progressBar = (ProgressBar) findViewById(R.id.bf);
		progressBar.setVisibility(View.GONE);

		WebSettings webseting = webView.getSettings();
		webseting.setSupportZoom(true);
		webseting.setBuiltInZoomControls(true);
		webseting.setUseWideViewPort(true);

		int apiLevel = AppSettings.sdkVersion;

		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setDefaultTextEncodingName("gbk");
		webView.getSettings().setUserAgentString(UserAgents.randomUserAgent());
		webView.setWebViewClient(new LoadingWebClient(this));
		webView.setWebChromeClient(new LoadingChromeClient(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any back event with history steps back, repeats included; with empty history, backUrl
		// keeps its last value and the base handler runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			backUrl = webView.getUrl();
			webView.goBack();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
