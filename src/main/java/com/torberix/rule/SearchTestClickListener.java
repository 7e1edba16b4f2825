/*
 * Click handler that runs the search test of the SiteRuleEditDialog it was built with.
 */
package com.torberix.rule;

import android.view.View;

class SearchTestClickListener implements View.OnClickListener {
	final SiteRuleEditDialog dialog;

	SearchTestClickListener(SiteRuleEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.testSearch();
	}
}
