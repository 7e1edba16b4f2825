package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a history row opens it; the position is stored first, so later context actions act on
 * the tapped row.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {
	final BookHisFragement fragment;

	ItemClickHandler(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.hispo = position;
		fragment.open(position);
	}
}
