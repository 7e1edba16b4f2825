/*
 * Selects tab 4 and dismisses the popup menu if it is showing, setting menuItemClicked first; then
 * it opens settings.
 */
package com.torberix.lbook;

import android.view.View;

class OptionsClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	OptionsClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectTab(4);
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		activity.openSettings();
	}
}
