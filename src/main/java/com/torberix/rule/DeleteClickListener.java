/*
 * Forwards the delete view's click to the rule activity; which sites go is decided by
 * deleteSelected.
 */
package com.torberix.rule;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final ConfigRuleActivity activity;

	DeleteClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteSelected();
	}
}
