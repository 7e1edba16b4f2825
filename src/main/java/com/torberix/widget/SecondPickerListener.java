/*
 * Refreshes the chapter picker's title each time the second number picker reports a new value.
 */
package com.torberix.widget;

final class SecondPickerListener implements NumberPicker.OnChangedListener {
	private final ChapterPicker picker;

	SecondPickerListener(ChapterPicker picker) {
		this.picker = picker;
	}

	public void onChanged(NumberPicker numberPicker, int oldVal, int newVal) {
		picker.updateTitle();
	}
}
