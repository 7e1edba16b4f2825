/*
 * Calls onDialogClosed(true) with whatever selectedColor the picker last set, unlike
 * ColorCancelDialogListener, which sets the colour first and dismisses too.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * OK stores the colour picked so far.
 */
class ColorPositiveDialogListener implements DialogInterface.OnClickListener {
	final ColorPickerPreference preference;

	ColorPositiveDialogListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.preference.onDialogClosed(true);
	}
}
