/*
 * Applies the edit dialog's fields to its rule, then closes the dialog.
 */
package com.torberix.vipimage;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	final RuleEditDialog s;

	OkClickListener(RuleEditDialog s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.applyRule();
	}
}
