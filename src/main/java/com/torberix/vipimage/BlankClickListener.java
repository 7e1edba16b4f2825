/*
 * Empty click handler; RulePopup installs it on its root view, so taps there do nothing.
 */
package com.torberix.vipimage;

import android.view.View;

class  BlankClickListener implements View.OnClickListener {
	final RulePopup popup;
	BlankClickListener(RulePopup popup) {
		super();
		this.popup=popup;		
	}
	@Override
	public void onClick(View v) {

	}

}
