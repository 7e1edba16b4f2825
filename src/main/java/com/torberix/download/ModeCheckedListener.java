/*
 * Maps the checked radio id to BookSearchActivity's static searchMode: e4 to 0, e5 to 1 and e6 to
 * 2. It then asks the activity to refilter; any other id keeps the current mode but still
 * refilters.
 */
package com.torberix.download;

import android.widget.RadioGroup;

import com.aareades.R;

class ModeCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final BookSearchActivity activity;

	ModeCheckedListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.e4) {
			BookSearchActivity.searchMode = 0;
		} else if (checkedId == R.id.e5) {
			BookSearchActivity.searchMode = 1;
		} else if (checkedId == R.id.e6) {
			BookSearchActivity.searchMode = 2;
		}
		activity.refilterResults();
	}
}
