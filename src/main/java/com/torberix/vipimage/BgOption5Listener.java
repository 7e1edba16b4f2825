/*
 * Click listener that passes the fixed value 5 to activity.changeBg, whichever view was clicked.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOption5Listener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	BgOption5Listener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeBg(5);
	}
}
