/*
 * Dismisses the popup menu if it is showing, setting menuItemClicked before dismissMenu runs; when
 * no menu is showing, a click does nothing.
 */
package com.torberix.lbook;

import android.view.View;

class MenuDismissClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	MenuDismissClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
	}
}
