/*
 * Tapping a row flips the selected flag of the rule at that position, redraws the list and calls
 * any change callback; an exception, such as from an out-of-range position, is swallowed.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

class  RuleItemClickListener implements
		AdapterView.OnItemClickListener {
	final RulePopup popup;

	RuleItemClickListener(RulePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			ReplaceRule rule = (ReplaceRule) popup.ruleList.getRules().get(position);
			rule.selected = !rule.selected;
			popup.adapter.notifyDataSetChanged();
			if (popup.listener != null) {
				popup.listener.onChanged();
			}
		} catch (Exception e) {
		}
	}

}
