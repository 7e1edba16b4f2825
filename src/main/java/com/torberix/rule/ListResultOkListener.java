/*
 * OK button of a list test result; dismissing rather than cancelling skips any cancel listener,
 * and the owner dialog is left alone.
 */
package com.torberix.rule;

import android.content.DialogInterface;

/**
 * Closes the test result.
 */
class ListResultOkListener implements DialogInterface.OnClickListener {
	final RuleTestDialog owner;

	ListResultOkListener(RuleTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
