/*
 * Selection handler that copies the chosen row's position into
 * StyleManageActivity.selectedPosition; when the selection clears, the last stored position stays
 * in place.
 */
package com.torberix.style;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tracks the row the keys select.
 */
class StyleItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final StyleManageActivity activity;

	StyleItemSelectedListener(StyleManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
