/*
 * Passes each checked change of its radio group to clearOtherGroup, together with the checked
 * button id, as FontRadioListener does.
 */
package com.torberix.lbook;

import android.widget.RadioGroup;

class PageModeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final TxtBookActivity activity;

	PageModeRadioListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.clearOtherGroup(group, checkedId);
	}
}
