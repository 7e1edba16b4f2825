package com.torberix.config;

import android.view.ContextMenu;
import android.view.View;

/**
 * The context menu of a root row: group 2, item 0 removes it.
 */
class RootContextMenuListener implements View.OnCreateContextMenuListener {
	final RootSelectDialog dialog;

	RootContextMenuListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(2, 0, 0, "删除");
	}
}
