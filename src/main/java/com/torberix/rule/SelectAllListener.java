/*
 * Check-change handler that passes its button's new checked state to
 * ConfigRuleActivity.setAllChecked, so one toggle drives the whole list.
 */
package com.torberix.rule;

import android.widget.CompoundButton;

/**
 * Checks or unchecks every downloaded rule.
 */
class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
	final ConfigRuleActivity activity;

	SelectAllListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setAllChecked(isChecked);
	}
}
