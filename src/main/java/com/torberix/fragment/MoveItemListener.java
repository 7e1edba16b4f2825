package com.torberix.fragment;

import android.view.View;

/**
 * Opens the picker for the group in the button's row.
 */
class MoveItemListener implements View.OnClickListener {
	final ReorderAdapter adapter;

	MoveItemListener(ReorderAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		int pos = Integer.parseInt(v.getTag().toString());
		adapter.dialog.setSource(adapter.source, adapter.getEntry(pos), adapter.editable);
	}
}
