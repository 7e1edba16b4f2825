/*
 * Any value change of a NumberPicker, whatever its old and new values, makes the ChapterPicker
 * recompute its title.
 */
package com.torberix.widget;

final class FirstPickerListener implements NumberPicker.OnChangedListener {
	private final ChapterPicker picker;

	FirstPickerListener(ChapterPicker picker) {
		this.picker = picker;
	}

	public void onChanged(NumberPicker numberPicker, int oldVal, int newVal) {
		picker.updateTitle();
	}
}
