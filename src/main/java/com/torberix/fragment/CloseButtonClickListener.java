/*
 * Any click on the bound view dismisses the FavAssortDialog; the view itself is ignored.
 */
package com.torberix.fragment;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener {
	final FavAssortDialog dialog;

	CloseButtonClickListener(FavAssortDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
