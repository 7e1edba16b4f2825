package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picking a group makes it the current one; the dialog closes and the shelf shows that group.
 */
class AssortItemClickListener implements AdapterView.OnItemClickListener {
	final FavAssortDialog dialog;

	AssortItemClickListener(FavAssortDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.store.setCurrentIndex(position);
		dialog.dismiss();
	}
}
