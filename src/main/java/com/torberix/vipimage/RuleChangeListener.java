/*
 * Saves all rules to the store's file whenever the list adapter reports a change.
 */
package com.torberix.vipimage;

class RuleChangeListener implements MatchControlCallback {
	final RulePopup2 s;

	RuleChangeListener(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onChanged() {
		if (s.ruleStore != null) {
			s.ruleStore.saveRules();
		}
	}
}
