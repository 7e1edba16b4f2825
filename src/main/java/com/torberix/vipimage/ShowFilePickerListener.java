/*
 * Open button handler that shows the rule popup's file picker.
 */
package com.torberix.vipimage;

import android.view.View;

class ShowFilePickerListener implements View.OnClickListener{
	final RulePopup popup;
	ShowFilePickerListener(RulePopup popup){
		this.popup=popup;
	}
	@Override
	public void onClick(View v) { 
		popup.showFilePicker();
	}
}
