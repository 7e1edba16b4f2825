/*
 * Click listener that passes the fixed value 4 to activity.changeBg, whichever view was clicked.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOption4Listener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	BgOption4Listener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeBg(4);
	}
}
