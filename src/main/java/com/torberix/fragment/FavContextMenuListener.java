/*
 * Fills the favourites context menu with a header and two entries, both in group 2, with item ids
 * 0 and 1 telling a selection apart.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.aareades.R;

class FavContextMenuListener implements android.view.View.OnCreateContextMenuListener {
	final BookFavFragement fragment;

	FavContextMenuListener(BookFavFragement bf) {
		fragment = bf;
	}

	@Override
	public void onCreateContextMenu(ContextMenu arg0, View arg1, ContextMenu.ContextMenuInfo arg2) {
		arg0.setHeaderTitle(AareadApp.getResourceText(R.string.qa));
		arg0.add(2, 0, 0, AareadApp.getResourceText(R.string.pz));
		arg0.add(2, 1, 0, AareadApp.getResourceText(R.string.q6));
	}
}
