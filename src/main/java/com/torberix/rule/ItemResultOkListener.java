/*
 * OK button of an item test result; dismissing rather than cancelling skips any cancel listener,
 * and the owner dialog is left alone.
 */
package com.torberix.rule;

import android.content.DialogInterface;

/**
 * Closes the test result.
 */
class ItemResultOkListener implements DialogInterface.OnClickListener {
	final RuleTestDialog owner;

	ItemResultOkListener(RuleTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
