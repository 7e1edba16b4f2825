/*
 * Steps the Contseek bar down by one by passing its progress minus 1 to setContSeekbarChanged. For
 * example, progress 10 passes 9.
 */
package com.torberix.vipimage;

import android.view.View;

class ContSeekDownListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	ContSeekDownListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setContSeekbarChanged(activity.Contseek.getProgress() - 1);
	}
}
