package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its SortLocButtonActivity.
 */
class SortBackListener implements View.OnClickListener {
	final SortLocButtonActivity activity;

	SortBackListener(SortLocButtonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
