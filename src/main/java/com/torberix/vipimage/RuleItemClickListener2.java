/*
 * Toggles the selected flag of the tapped rule and redraws the list; a bad position or any other
 * exception is silently ignored.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

class RuleItemClickListener2 implements AdapterView.OnItemClickListener {
	final RulePopup2 s;

	RuleItemClickListener2(RulePopup2 s) {
		this.s = s;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		try {
			//在此处修改布尔值。
			ReplaceRule rule = (ReplaceRule)s.ruleStore.getRules().get(position);			
			rule.selected = !rule.selected;

			s.adapter.notifyDataSetChanged();
		} catch(Exception e) 
		{}
	}
}
