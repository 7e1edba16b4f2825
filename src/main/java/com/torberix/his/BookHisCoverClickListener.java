/*
 * Cover tap on a history row: the view's tag holds the row position as text, which the fragment
 * callback turns into an image browse.
 */
package com.torberix.his;

import android.view.View;

import com.torberix.fragment.GridItemCallback;

class BookHisCoverClickListener implements View.OnClickListener {
	final BookHisAdapter adapter;

	BookHisCoverClickListener(BookHisAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((GridItemCallback) adapter.cacheSource).cover(Integer.parseInt(view.getTag().toString()));
	}
}
