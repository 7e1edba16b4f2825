/*
 * Remove tap on a history row: the numeric tag gives the position, which the callback stores
 * before asking to confirm the delete.
 */
package com.torberix.his;

import android.view.View;

import com.torberix.fragment.GridItemCallback;

class BookHisRemoveClickListener implements View.OnClickListener {
	final BookHisAdapter adapter;

	BookHisRemoveClickListener(BookHisAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((GridItemCallback) adapter.cacheSource).remove(Integer.parseInt(view.getTag().toString()));
	}
}
