package com.torberix.config;

/**
 * A tap on the wheel's centre confirms its colour and closes the dialog.
 */
class ColorCancelDialogListener implements ColorPickerPreference.OnColorChangedListener {
	final ColorPickerPreference preference;

	ColorCancelDialogListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onColorChanged(int color) {
		this.preference.selectedColor = color;
		this.preference.onDialogClosed(true);
		if (this.preference.getDialog() != null) {
			this.preference.getDialog().dismiss();
		}
	}
}
