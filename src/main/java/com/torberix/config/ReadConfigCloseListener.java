/*
 * Click handler that closes its ReadConfigActivity by calling finish() each time the view is
 * tapped.
 */
package com.torberix.config;

import android.view.View;

class ReadConfigCloseListener implements View.OnClickListener {
	final ReadConfigActivity activity;

	ReadConfigCloseListener(ReadConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
