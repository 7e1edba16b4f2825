/*
 * Each click calls finish, so SortNetButtonActivity closes and Android shows the screen beneath it
 * in the task.
 */
package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its SortNetButtonActivity.
 */
class SortNetButtonClickListener implements View.OnClickListener {
	final SortNetButtonActivity activity;

	SortNetButtonClickListener(SortNetButtonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
