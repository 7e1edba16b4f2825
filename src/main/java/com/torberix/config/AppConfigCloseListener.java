/*
 * Click handler that closes its AppConfigActivity by calling finish() each time the view is
 * tapped.
 */
package com.torberix.config;

import android.view.View;

class AppConfigCloseListener implements View.OnClickListener {
	final AppConfigActivity activity;

	AppConfigCloseListener(AppConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
