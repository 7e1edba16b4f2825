/*
 * After the edit dialog closes, redraws the popup's rule list and writes every rule back to the
 * store's file.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class EditDismissListener implements DialogInterface.OnDismissListener {
	final AddRuleClickListener s;

	EditDismissListener(AddRuleClickListener s) {
		this.s = s;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		s.s.adapter.notifyDataSetChanged();
		if (s.s.ruleStore != null) {
			s.s.ruleStore.saveRules();
		}
	}
}
