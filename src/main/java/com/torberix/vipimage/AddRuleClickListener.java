/*
 * While the rule popup is showing, appends a default rule, refreshes the list and opens an edit
 * dialog on it. Closing that dialog, even by cancel, saves all rules.
 */
package com.torberix.vipimage;

import android.view.View;

import com.aareades.R;

class AddRuleClickListener implements View.OnClickListener {
	final RulePopup2 s;

	AddRuleClickListener(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		if (s.popupWindow != null && s.popupWindow.isShowing()) {
			//增加一条默认规则。
			String name= "rule"+s.ruleStore.getRules().size();
			String express = "([^(加|切)])入";
			String reply = "$1人";
			ReplaceRule rule = s.ruleStore.addRule(name, express, reply);
			s.adapter.notifyDataSetChanged();

			int theme;
			if(AppSettings.isFullShown)
				theme = R.style.h;
			else
				theme = R.style.g;

			RuleEditDialog red = new RuleEditDialog(s.activity, theme);
			red.showRule(rule, s.currentText);	
			
			red.setOnDismissListener(new EditDismissListener(this));
		}
	}
}
