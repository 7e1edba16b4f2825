/*
 * Forwards the edit view's click to the rule activity, which edits its current site.
 */
package com.torberix.rule;

import android.view.View;

class EditClickListener implements View.OnClickListener {
	final ConfigRuleActivity activity;

	EditClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.editCurrentSite();
	}
}
