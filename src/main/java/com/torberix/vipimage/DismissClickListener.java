/*
 * Closes the rule popup on click, and does nothing when it is missing or already hidden.
 */
package com.torberix.vipimage;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final RulePopup2 s;

	DismissClickListener(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		if (s.popupWindow != null && s.popupWindow.isShowing()) {
			s.popupWindow.dismiss();
		}
	}
}
