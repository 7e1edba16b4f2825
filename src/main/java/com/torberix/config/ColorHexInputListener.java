/*
 * Parses the hex text in the preference's edit field with Color.parseColor. On success, it stores
 * the result as selectedColor, recolors previewPaint and schedules a redraw of colorView.
 */
package com.torberix.config;

import android.graphics.Color;
import android.view.View;

class ColorHexInputListener implements View.OnClickListener {
	final ColorPickerPreference preference;

	ColorHexInputListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		String strColor = this.preference.hexEdit.getText().toString();
		// Text that Color.parseColor rejects throws, and the empty catch leaves the previous color
		// and preview unchanged.
		try {
			this.preference.selectedColor = Color.parseColor(strColor);

			this.preference.previewPaint
					.setColor(this.preference.selectedColor);
			this.preference.colorView.postInvalidate();

		} catch (Exception ex) {
		}
	}
}
