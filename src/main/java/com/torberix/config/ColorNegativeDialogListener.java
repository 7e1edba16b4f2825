package com.torberix.config;

import android.content.DialogInterface;

/**
 * Cancel closes the dialog and keeps the stored colour.
 */
class ColorNegativeDialogListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorNegativeDialogListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
