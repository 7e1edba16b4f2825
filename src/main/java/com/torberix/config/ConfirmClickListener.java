package com.torberix.config;

import android.view.View;

/**
 * OK button: closes the dialog with the selected root, or asks for one when none is selected.
 */
class ConfirmClickListener implements View.OnClickListener {
	final RootSelectDialog dialog;

	ConfirmClickListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (this.dialog.selectedItem == null) {
			this.dialog.showEmptyMessage();
			return;
		}
		this.dialog.searching = false;
		this.dialog.dismiss();
	}
}
