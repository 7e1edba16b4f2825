package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its SettingActivity.
 */
class SettingBackListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingBackListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
