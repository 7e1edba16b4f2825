/*
 * Once the editor dialog opened for a new rule closes, redraws the rule popup's list and calls its
 * change callback if one is set.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class  AddRuleDismissListener implements DialogInterface.OnDismissListener {
	final  AddRuleListener owner;
	AddRuleDismissListener(AddRuleListener owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onDismiss(DialogInterface arg0) {
		owner.popup.adapter.notifyDataSetChanged();
		if (owner.popup.listener != null) {
			owner.popup.listener.onChanged();
		}

	}
}
