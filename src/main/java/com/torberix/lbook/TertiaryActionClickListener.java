/*
 * Dismisses the popup menu if it is showing, setting menuItemClicked first, and then calls
 * openFontConfig on the activity.
 */
package com.torberix.lbook;

import android.view.View;

class TertiaryActionClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	TertiaryActionClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		activity.openFontConfig();
	}
}
