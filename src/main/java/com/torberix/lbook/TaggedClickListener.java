/*
 * Dismisses a showing popup menu, setting menuItemClicked first, then passes the clicked view's
 * tag as a string to saveTunPageMode. The clicked view must carry a non-null tag.
 */
package com.torberix.lbook;

import android.view.View;

class TaggedClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	TaggedClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.menuItemClicked = true;
			activity.dismissMenu();
		}
		activity.saveTunPageMode(v.getTag().toString());
	}
}
