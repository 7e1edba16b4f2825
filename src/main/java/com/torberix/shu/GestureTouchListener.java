package com.torberix.shu;

import android.view.MotionEvent;
import android.view.View;

/** Hands every touch of the web view to its gesture detector and lets the view handle it too. */
final class GestureTouchListener implements View.OnTouchListener {
	private final ShuWebView webView;

	GestureTouchListener(ShuWebView webView) {
		this.webView = webView;
	}

	public boolean onTouch(View v, MotionEvent event) {
		webView.gestureDetector.onTouchEvent(event);
		return false;
	}
}
