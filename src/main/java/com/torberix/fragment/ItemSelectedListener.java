package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the book list fragment's selectedIndex in step with the view's selected row; losing the
 * selection leaves the last index unchanged.
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final BooklistFragement fragment;

	ItemSelectedListener(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		fragment.selectedIndex = position;
	}

	public void onNothingSelected(AdapterView parent) {
	}
}
