/*
 * Forwards the click to the edit dialog's testList, which holds all of the test logic.
 */
package com.torberix.rule;

import android.view.View;

class ListTestClickListener implements View.OnClickListener {
	final SiteRuleEditDialog dialog;

	ListTestClickListener(SiteRuleEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.testList();
	}
}
