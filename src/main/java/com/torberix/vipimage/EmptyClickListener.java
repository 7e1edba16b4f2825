/*
 * Ignores clicks; the popup sets it on its content view as a handler that does nothing.
 */
package com.torberix.vipimage;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	final RulePopup2 s;

	EmptyClickListener(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {

	}
}
