/*
 * If auto mode is running, toggles it with the current autoMode, then opens the explorer through
 * openExplorerFromMenu.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class GotoClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	GotoClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		if(AppSettings.isAutoRunning)
		{
			activity.toggleAuto(AppSettings.autoMode);
		}
		activity.openExplorerFromMenu();
	}
}
