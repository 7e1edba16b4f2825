/*
 * Passes each checked change of its radio group to clearOtherGroup, together with the checked
 * button id.
 */
package com.torberix.lbook;

import android.widget.RadioGroup;

class FontRadioListener implements RadioGroup.OnCheckedChangeListener {
	final TxtBookActivity activity;

	FontRadioListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.clearOtherGroup(group, checkedId);
	}
}
