package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its ColorConfigNight.
 */
class SettingsClickListener implements View.OnClickListener {
	final ColorConfigNight activity;

	SettingsClickListener(ColorConfigNight activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
