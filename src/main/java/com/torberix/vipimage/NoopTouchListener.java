/*
 * Touch listener that always returns false, so no touch is consumed and the view's normal handling
 * still runs.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements android.view.View.OnTouchListener {
    final VipImageActivity activity;
    
	NoopTouchListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
