package com.torberix;

import android.view.View;

/**
 * Asks for the native ad of the about screen again.
 */
class GgButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	GgButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.loadAd(this.activity);
	}
}
