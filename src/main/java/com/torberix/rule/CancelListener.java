/*
 * When the dialog is cancelled, copies the result dialog's back URL into the owner's URL field and
 * starts a new search if that URL is not null.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener{

	final RuleTestDialog owner;


	CancelListener(RuleTestDialog controller)
	{
		owner = controller;

	}
	@Override
	public void onCancel(DialogInterface dialogInterface) {

		String itemSelected = owner.resultDialog.getBackUrl();
		owner.urlInput.setText(itemSelected);
		if (itemSelected != null) {
			owner.startSearch();
		}

	}
}
