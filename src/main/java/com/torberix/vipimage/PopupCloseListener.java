/*
 * Back button handler: closes the rule popup, doing nothing when it is absent or already hidden.
 */
package com.torberix.vipimage;

import android.view.View;

class  PopupCloseListener implements View.OnClickListener {
	final RulePopup popup;
	PopupCloseListener(RulePopup popup){
		this.popup = popup;
	}
	@Override
	public void onClick(View v) {
		if (popup.popup != null && popup.popup.isShowing()) {
			popup.popup.dismiss();
		}
	}
}
