/*
 * A click asks the test dialog to start its fetch; the view itself is ignored.
 */
package com.torberix.rule;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
	final RuleTestDialog owner;

	OptionClickListener(RuleTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.startFetch();
	}
}
