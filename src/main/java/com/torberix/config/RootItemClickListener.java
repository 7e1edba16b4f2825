/*
 * Records the tapped row in RootSelectDialog: its position and the RootItem at that index in
 * rootItems, which ConfirmClickListener needs to be non-null.
 */
package com.torberix.config;

import android.view.View;
import android.widget.AdapterView;

/**
 * Marks the tapped root as the selection.
 */
class RootItemClickListener implements AdapterView.OnItemClickListener {
	final RootSelectDialog dialog;

	RootItemClickListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.dialog.selectedPosition = position;
		this.dialog.selectedItem = (RootItem) this.dialog.rootItems.get(position);
	}
}
