/*
 * Stores the long-pressed favorite in the explorer's selectedItem and returns false, leaving the
 * press unconsumed for later handling.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class FavLongClickListener implements OnItemLongClickListener {
	final FavExplorer explorer;

	FavLongClickListener(FavExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		explorer.selectedItem = (FavItem) explorer.favorites.get(pos);
		return false;
	}
}
