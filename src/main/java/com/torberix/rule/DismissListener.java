package com.torberix.rule;

import android.content.DialogInterface;

/**
 * Reloads the rule list after the edit dialog saved a rule.
 */
class DismissListener implements DialogInterface.OnDismissListener {
	final ConfigRuleActivity activity;

	DismissListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (activity.dialog.saved) {
			RuleManager.resetRuleStamp();
			activity.reloadList();
		}
	}
}
