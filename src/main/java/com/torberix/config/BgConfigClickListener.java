package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its BgConfigActivity.
 */
class BgConfigClickListener implements View.OnClickListener {
	final BgConfigActivity activity;

	BgConfigClickListener(BgConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
