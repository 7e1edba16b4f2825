/*
 * Selects tab 3, then calls cycleTunMode on the activity to change the page-turn mode.
 */
package com.torberix.lbook;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	SettingsClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectTab(3);
		activity.cycleTunMode();
	}
}
