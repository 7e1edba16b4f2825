/*
 * A tap calls showAddDialog on the owning FavAssortDialog; the clicked view is ignored.
 */
package com.torberix.fragment;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {
	final FavAssortDialog dialog;

	AddButtonClickListener(FavAssortDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showAddDialog();
	}
}
