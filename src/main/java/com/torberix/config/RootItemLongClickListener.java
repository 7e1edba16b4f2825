package com.torberix.config;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the long-pressed row for the context menu, which then opens.
 */
class RootItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final RootSelectDialog dialog;

	RootItemLongClickListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		this.dialog.selectedPosition = position;
		return false;
	}
}
