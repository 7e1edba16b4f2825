/*
 * Steps lightseek down by one by passing its progress minus 1 to setLightSeekbarChanged. For
 * example, progress 10 passes 9.
 */
package com.torberix.vipimage;

import android.view.View;

class LightSeekDownListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	LightSeekDownListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setLightSeekbarChanged(activity.lightseek.getProgress() - 1);
	}
}
