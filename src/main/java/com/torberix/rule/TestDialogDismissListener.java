package com.torberix.rule;

import android.content.DialogInterface;

/**
 * The test dialog is kept for the next test; closing it leaves the editor as it is.
 */
class TestDialogDismissListener implements DialogInterface.OnDismissListener {
	final SiteRuleEditDialog dialog;

	TestDialogDismissListener(SiteRuleEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {
	}
}
