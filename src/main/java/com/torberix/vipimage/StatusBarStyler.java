/*
 * Two static helpers, and the caller picks one.
 */
package com.torberix.vipimage;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look on API 19 and up: drawn over the page, or plain black.
 */
class StatusBarStyler {
	static void applyDeepInStatus(Window window, boolean isFullScreenBg) {
		// A translucent status bar lets the page draw beneath it; with isFullScreenBg the layout
		// flags extend the content to the full height.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (isFullScreenBg) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * setStatusBarColor exists only from API 21, so on API 19 and 20 the bar just loses its
	 * translucency.
	 */
	static void applyPlainStatus(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(Color.BLACK);
		}
	}
}
