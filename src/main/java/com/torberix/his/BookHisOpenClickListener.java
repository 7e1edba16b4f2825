/*
 * Open tap on a history row: the view's tag is the title, and the callback opens the first history
 * entry with that title.
 */
package com.torberix.his;

import android.view.View;

import com.torberix.fragment.GridItemCallback;

class BookHisOpenClickListener implements View.OnClickListener {
	final BookHisAdapter adapter;

	BookHisOpenClickListener(BookHisAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((GridItemCallback) adapter.cacheSource).open(view.getTag().toString());
	}
}
