/*
 * Dismisses the popup menu if it is showing, setting menuItemClicked first, and then calls
 * openBgConfig on the activity.
 */
package com.torberix.lbook;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	SecondaryActionClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		activity.openBgConfig();
	}
}
