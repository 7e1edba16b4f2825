/*
 * Steps lightseek up by one by passing its progress plus 1 to setLightSeekbarChanged. For example,
 * progress 10 passes 11.
 */
package com.torberix.vipimage;

import android.view.View;

class LightSeekUpListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	LightSeekUpListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setLightSeekbarChanged(activity.lightseek.getProgress() + 1);
	}
}
