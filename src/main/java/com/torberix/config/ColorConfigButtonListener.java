package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its ColorConfig.
 */
class ColorConfigButtonListener implements View.OnClickListener {
	final ColorConfig activity;

	ColorConfigButtonListener(ColorConfig activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
