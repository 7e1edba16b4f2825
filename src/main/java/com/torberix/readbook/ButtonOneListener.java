/*
 * Cover tap on a book list row: the numeric tag gives the position, which the callback stores
 * before opening the image explorer.
 */
package com.torberix.readbook;

import android.view.View;

import com.torberix.fragment.ChapterAdapterCallback;

class ButtonOneListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ButtonOneListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((ChapterAdapterCallback) adapter.cacheConfig).cover(Integer.parseInt(view.getTag().toString()));
	}
}
