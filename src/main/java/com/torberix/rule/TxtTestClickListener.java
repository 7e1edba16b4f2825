/*
 * Click handler that runs the text test of the SiteRuleEditDialog it was built with.
 */
package com.torberix.rule;

import android.view.View;

class TxtTestClickListener implements View.OnClickListener {
	final SiteRuleEditDialog dialog;

	TxtTestClickListener(SiteRuleEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.testText();
	}
}
