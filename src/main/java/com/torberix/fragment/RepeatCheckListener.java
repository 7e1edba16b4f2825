/*
 * Copies the checkbox state into the dialog's repeat flag, persists it through saveAllowRepeat
 * and, once showFor has created the adapter, passes it to the adapter as its editable setting.
 */
package com.torberix.fragment;

import android.widget.CompoundButton;

class RepeatCheckListener implements CompoundButton.OnCheckedChangeListener {
	final FavAssortDialog dialog;


	RepeatCheckListener(FavAssortDialog d) {
		dialog = d;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		dialog.allowRepeat = arg1;
		dialog.saveAllowRepeat();
		if (dialog.adapter != null) {
			dialog.adapter.setEditable(dialog.allowRepeat);
		}
	}
}
