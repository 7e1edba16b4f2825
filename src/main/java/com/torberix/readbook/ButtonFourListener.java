/*
 * More tap on a book list row: the numeric tag gives the position, which the callback stores
 * before showing the grid's context menu.
 */
package com.torberix.readbook;

import android.view.View;

import com.torberix.fragment.ChapterAdapterCallback;

class ButtonFourListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ButtonFourListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((ChapterAdapterCallback) adapter.cacheConfig).more(Integer.parseInt(view.getTag().toString()));
	}
}
