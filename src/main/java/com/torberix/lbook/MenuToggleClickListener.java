/*
 * Click handler that calls onMenuShow on the activity.
 */
package com.torberix.lbook;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	MenuToggleClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onMenuShow();
	}
}
