package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its BgModeConfigActivity.
 */
class ButtonClickListener implements View.OnClickListener {
	final BgModeConfigActivity activity;

	ButtonClickListener(BgModeConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
