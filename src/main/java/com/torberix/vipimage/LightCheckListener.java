/*
 * Forwards the light checkbox's new checked state to setLightCheckBoxChanged, following the same
 * pattern as ContCheckListener.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class LightCheckListener implements CompoundButton.OnCheckedChangeListener {
    final VipImageActivity activity;
    
	LightCheckListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setLightCheckBoxChanged(isChecked);
	}
}
