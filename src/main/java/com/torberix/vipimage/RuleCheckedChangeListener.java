/*
 * Checking or unchecking the popup's enable box sets every rule's selected flag to match, then
 * redraws the list.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class RuleCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final RulePopup2 s;

	RuleCheckedChangeListener(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (s.ruleStore != null) {
			s.ruleStore.setAllSelected(isChecked);
			s.adapter.notifyDataSetChanged();
		}
	}
}
