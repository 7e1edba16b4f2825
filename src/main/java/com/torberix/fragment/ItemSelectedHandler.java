package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the history fragment's current position in step with the view's selected row; losing the
 * selection leaves the last position in place.
 */
class ItemSelectedHandler implements AdapterView.OnItemSelectedListener {
	final BookHisFragement fragment;

	ItemSelectedHandler(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		fragment.hispo = position;
	}

	public void onNothingSelected(AdapterView parent) {
	}
}
