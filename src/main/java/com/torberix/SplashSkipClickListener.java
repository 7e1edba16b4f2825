/*
 * Skips the splash ad: a tap goes straight to enterMain, the same call a failed ad makes.
 */
package com.torberix;

import android.view.View;

class SplashSkipClickListener implements View.OnClickListener {
	final RSplashActivity activity;

	SplashSkipClickListener(RSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.enterMain();
	}
}
