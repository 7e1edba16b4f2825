/*
 * Open tap on a book list row: the tag is the title itself, and the callback opens the first item
 * shown under it.
 */
package com.torberix.readbook;

import android.view.View;

import com.torberix.fragment.ChapterAdapterCallback;

class ButtonTwoListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ButtonTwoListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		((ChapterAdapterCallback) adapter.cacheConfig).open((String) view.getTag());
	}
}
