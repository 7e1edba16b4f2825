/*
 * Null views and devices below API 19, which lacks sticky immersive mode, are ignored.
 */
package com.torberix.vipimage;

import android.os.Build;
import android.view.View;

/**
 * Immersive full screen for a view's window.
 */
public class SystemUiHelper {
	public static void setFullScreen(View view) {
		if (view == null || Build.VERSION.SDK_INT < 19) {
			return;
		}
		// Hides both system bars and lays out as if they were gone; sticky immersive lets a swipe
		// show them briefly before they hide again.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
