/*
 * Starts MsgActivity's app sharing each time its view is tapped.
 */
package com.torberix;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	ShareButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.shareApp();
	}
}
