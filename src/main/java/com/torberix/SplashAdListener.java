package com.torberix;

import android.content.SharedPreferences;

/**
 * Splash ad events: the time an ad was shown is kept for the ten-minute throttle, and the app
 * goes on to MainActivity when the ad closes or fails.
 */
class SplashAdListener implements com.baidu.mobads.SplashAdListener {
	final RSplashActivity activity;
	final SharedPreferences preferences;

	SplashAdListener(RSplashActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onAdPresent() {
		this.preferences.edit().putLong("showtime", System.currentTimeMillis()).commit();
	}

	@Override
	public void onAdDismissed() {
		this.activity.enterMainOnFocus();
	}

	@Override
	public void onAdFailed(String reason) {
		this.activity.enterMain();
	}

	@Override
	public void onAdClick() {
	}
}
