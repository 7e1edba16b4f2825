/*
 * Return button of the rule screen; finishing the activity goes back to the screen below it.
 */
package com.torberix.rule;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {
	final ConfigRuleActivity activity;

	ReturnClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
