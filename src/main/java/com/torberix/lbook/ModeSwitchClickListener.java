/*
 * Selects tab 2 and dismisses a showing popup menu. Then, if auto mode is idle, it sets
 * autoMoveType to 3 and calls startSpeaking; otherwise it toggles the running auto mode.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class ModeSwitchClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	ModeSwitchClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectTab(2);
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		if(!AppSettings.isAutoRunning)
		{
			AppSettings.autoMoveType=3;
			activity.startSpeaking();
		}
		else
		{
			activity.toggleAuto(AppSettings.autoMode);
		}
	}
}
