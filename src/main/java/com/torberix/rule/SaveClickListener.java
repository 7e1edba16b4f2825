package com.torberix.rule;

import android.view.View;

/**
 * Saves the rule and closes the editor once it is written.
 */
class SaveClickListener implements View.OnClickListener {
	final SiteRuleEditDialog dialog;

	SaveClickListener(SiteRuleEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.save();
		if (dialog.saved) {
			dialog.dismiss();
		}
	}
}
