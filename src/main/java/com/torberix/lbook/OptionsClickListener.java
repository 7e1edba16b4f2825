package com.torberix.lbook;

import android.view.View;

/**
 * Closes the menu first, then shows the options.
 */
class OptionsClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	OptionsClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectMenuTab(4);
		if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		activity.showOptions();
	}
}
