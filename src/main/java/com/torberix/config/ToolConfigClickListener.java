/*
 * Ends ToolConfigActivity through finish on each click; Android then shows the activity beneath it
 * in the task.
 */
package com.torberix.config;

import android.view.View;

/**
 * Close button handler that finishes its ToolConfigActivity.
 */
class ToolConfigClickListener implements View.OnClickListener {
	final ToolConfigActivity activity;

	ToolConfigClickListener(ToolConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
