/*
 * Touch listener that returns false for every event, so it never consumes a touch.
 */
package com.torberix.lbook;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
	final TxtBookActivity activity;

	NoOpTouchListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View vv, MotionEvent event) {
		return false;
	}
}
