/*
 * Opens the update dialog with an empty message and true, unlike the test button's call with
 * false.
 */
package com.torberix;

import android.view.View;

class UpdateButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	UpdateButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showUpdateDialog("", true);
	}
}
