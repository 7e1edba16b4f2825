package com.torberix.rule;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the browser, which hands the page it shows to the test.
 */
class ResultDialogKeyListener implements DialogInterface.OnKeyListener {
	final RuleTestDialog owner;

	ResultDialogKeyListener(RuleTestDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				dialog.cancel();
			}
			return true;
		}
		return false;
	}
}
