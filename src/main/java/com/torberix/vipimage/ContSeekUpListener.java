/*
 * Steps the Contseek bar up by one by passing its progress plus 1 to setContSeekbarChanged. For
 * example, progress 10 passes 11.
 */
package com.torberix.vipimage;

import android.view.View;

class ContSeekUpListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	ContSeekUpListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setContSeekbarChanged(activity.Contseek.getProgress() + 1);
	}
}
