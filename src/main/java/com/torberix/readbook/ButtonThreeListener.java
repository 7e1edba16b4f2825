/*
 * Remove tap on a book list row: the numeric tag gives the position, which the callback stores
 * before passing it to onItemClick.
 */
package com.torberix.readbook;

import android.view.View;

import com.torberix.fragment.ChapterAdapterCallback;

class ButtonThreeListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ButtonThreeListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((ChapterAdapterCallback) adapter.cacheConfig).remove(Integer.parseInt(view.getTag().toString()));
	}
}
