/*
 * Long-press handler for chapter rows that does nothing and returns false, leaving the press
 * unconsumed.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class ChapterLongClickListener implements OnItemLongClickListener {
	final ChapterExplorerActivity activity;

	ChapterLongClickListener(ChapterExplorerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		return false;
	}
}
