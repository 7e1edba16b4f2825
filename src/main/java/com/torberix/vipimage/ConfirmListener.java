/*
 * Picker confirm: hands the popup's rules to the picker store's collectSelected, then redraws,
 * saves, calls any change callback and closes the picker.
 */
package com.torberix.vipimage;

import android.view.View;

class  ConfirmListener implements View.OnClickListener {
	final RulePopup popup;
	ConfirmListener(RulePopup popup) {
		super();
		this.popup=popup;		
	}
	@Override
	public void onClick(View v) {

		popup.filePicker.getRuleStore().collectSelected(popup.ruleList.getRules());
		popup.adapter.notifyDataSetChanged();
		popup.ruleList.saveRules();
		if (popup.listener != null) {
			popup.listener.onChanged();
		}
		popup.filePicker .dismiss();

	}

}
