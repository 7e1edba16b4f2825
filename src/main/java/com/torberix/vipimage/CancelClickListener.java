/*
 * Closes the rule edit dialog without applying the edited fields to its rule.
 */
package com.torberix.vipimage;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final RuleEditDialog s;

	CancelClickListener(RuleEditDialog s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.cancel();
	}
}
