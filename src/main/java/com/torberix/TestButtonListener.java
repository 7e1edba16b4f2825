package com.torberix;

import android.view.View;

/**
 * Offers the test build, showing its version as the message.
 */
class TestButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	TestButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showUpdateDialog(this.activity.testCodeView.getText().toString(), false);
	}
}
