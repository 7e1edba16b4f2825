/*
 * Records the long-pressed position in TxtMarkExplorer.selectedPosition and returns false, so the
 * long click is not consumed and further long-click handling still runs.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	ItemLongClickListener(TxtMarkExplorer explorer) {
		this.explorer = explorer;
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		explorer.selectedPosition = position;
		return false;
	}

	final TxtMarkExplorer explorer;
}
