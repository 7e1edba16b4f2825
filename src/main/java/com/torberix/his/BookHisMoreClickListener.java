/*
 * More tap on a history row: the numeric tag gives the position, which the callback stores before
 * showing the grid's context menu.
 */
package com.torberix.his;

import android.view.View;

import com.torberix.fragment.GridItemCallback;

class BookHisMoreClickListener implements View.OnClickListener {
	final BookHisAdapter adapter;

	BookHisMoreClickListener(BookHisAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((GridItemCallback) adapter.cacheSource).more(Integer.parseInt(view.getTag().toString()));
	}
}
