/*
 * Dialog button handler that copies defaultColor into selectedColor, calls onDialogClosed(true) on
 * the preference, and then dismisses the dialog that was clicked.
 */
package com.torberix.config;

import android.content.DialogInterface;

class ColorPickerOkListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorPickerOkListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.preference.selectedColor = this.preference.defaultColor;

		this.preference.onDialogClosed(true);

		dialog.dismiss();
	}
}
