/*
 * Touch handler that dismisses a showing pop the same way as PopupDismissClickListener. It returns
 * true on every touch, so touches never pass through.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements android.view.View.OnTouchListener {
    final VipImageActivity activity;
    
	PopupTouchListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.pop != null && activity.pop.isShowing()) {
			activity.istunning = true;
			activity.doPopDismiss();
		}
		return true;
	}
}
