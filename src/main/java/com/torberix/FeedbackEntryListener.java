/*
 * Opens MsgActivity's feedback entry when its view is tapped, with no checks of its own.
 */
package com.torberix;

import android.view.View;

class FeedbackEntryListener implements View.OnClickListener {
	final MsgActivity activity;

	FeedbackEntryListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.openFeedback();
	}
}
