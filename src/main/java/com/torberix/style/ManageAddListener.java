package com.torberix.style;

import android.view.View;

/**
 * Opens the explorer to import a style zip.
 */
class ManageAddListener implements View.OnClickListener {
	final StyleManageActivity activity;

	ManageAddListener(StyleManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openExplorer();
	}
}
