/*
 * Handles the add button: while the rule popup is showing, appends a rule, opens an editor dialog
 * on it, and refreshes again when that dialog closes.
 */
package com.torberix.vipimage;

import android.view.View;

import com.aareades.R;

class  AddRuleListener implements View.OnClickListener {
	final RulePopup popup;
	AddRuleListener(RulePopup popup){
		this.popup=popup;
	}
	@Override
	public void onClick(View v) {
		if (popup.popup != null && popup.popup.isShowing()) {
			// With three rules, the new one is named rule3.
			ReplaceRule rule = popup.ruleList.addRule("rule"
					+ popup.ruleList.getRules().size(), "", "");
			popup.adapter.notifyDataSetChanged();
			RuleEditDialog dialog = new RuleEditDialog(popup.activity,
					AppSettings.isFullShown ? R.style.h
							: R.style.g);
			 dialog.showRule(rule, popup.fileName);
			 
			 dialog.setOnDismissListener(new AddRuleDismissListener(this) );
		}
	}

}
