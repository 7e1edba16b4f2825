package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

/**
 * Toggles by isFlagAW. Entering always resets flagCountAX to 3, and exiting passes the current
 * count.
 */
class ModeSwitchClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	ModeSwitchClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectMenuTab(2);
		if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		if(!AppSettings.isFlagAW)
		{
			AppSettings.flagCountAX=3;
			activity.enterMode();
		}
		else
		{
			activity.exitMode(AppSettings.flagCountAX);
		}
	}
}
