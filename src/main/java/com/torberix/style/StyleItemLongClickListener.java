package com.torberix.style;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tracks the long-pressed row and lets the press go on.
 */
class StyleItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final StyleManageActivity activity;

	StyleItemLongClickListener(StyleManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		return false;
	}
}
