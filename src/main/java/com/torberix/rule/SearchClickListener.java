/*
 * Click handler that tells the owning RuleTestDialog to start its search on every tap.
 */
package com.torberix.rule;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final RuleTestDialog owner;

	SearchClickListener(RuleTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.startSearch();
	}
}
