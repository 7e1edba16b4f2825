/*
 * The confirm view dismisses the picker dialog rather than cancelling it, so no cancel listener
 * fires.
 */
package com.torberix.fragment;

import android.view.View;

class PickerConfirmClickListener implements View.OnClickListener {
	final PickerDialog dialog;

	PickerConfirmClickListener(PickerDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
