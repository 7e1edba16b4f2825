/*
 * Builds the favorites context menu with two entries, item ids 0 and 1 in that order, titled from
 * string resources through AareadApp.
 */
package com.torberix.lbook;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.aareades.R;

class FavContextMenuListener implements View.OnCreateContextMenuListener {
	final FavExplorer explorer;

	FavContextMenuListener(FavExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, AareadApp.getResourceText(R.string.cr));
		menu.add(0, 1, 1, AareadApp.getResourceText(R.string.cs));
	}
}
