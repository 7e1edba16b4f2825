package com.torberix;

import android.content.DialogInterface;

/**
 * Takes the chosen sort order (0 name, 1 size, 2 time) and lists again.
 */
class SortItemClickListener implements DialogInterface.OnClickListener {
	final BaseListActivity activity;

	SortItemClickListener(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.selectedIndex = which;
		this.activity.doLastFill();
		dialog.dismiss();
	}
}
