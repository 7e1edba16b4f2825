/*
 * Ends MsgActivity when its button is tapped, without asking first.
 */
package com.torberix;

import android.view.View;

/**
 * Button ch closes the about screen.
 */
class FeedbackButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	FeedbackButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
