/*
 * Forwards the checkbox's new checked state to setContCheckBoxChanged. The button argument is not
 * used.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class ContCheckListener implements CompoundButton.OnCheckedChangeListener {
    final VipImageActivity activity;
    
	ContCheckListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setContCheckBoxChanged(isChecked);
	}
}
