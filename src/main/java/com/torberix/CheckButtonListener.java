/*
 * Runs the about screen's update check each time its button is tapped.
 */
package com.torberix;

import android.view.View;

class CheckButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	CheckButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.checkForUpdate();
	}
}
