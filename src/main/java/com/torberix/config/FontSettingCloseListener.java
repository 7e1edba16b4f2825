/*
 * Click handler that closes its FontSettingActivity by calling finish() each time the view is
 * tapped.
 */
package com.torberix.config;

import android.view.View;

class FontSettingCloseListener implements View.OnClickListener {
	final FontSettingActivity activity;

	FontSettingCloseListener(FontSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
