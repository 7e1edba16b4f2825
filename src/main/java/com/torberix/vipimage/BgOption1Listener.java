/*
 * Click listener that passes the fixed value 1 to activity.changeBg, whichever view was clicked.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOption1Listener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	BgOption1Listener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeBg(1);
	}
}
