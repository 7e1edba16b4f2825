/*
 * Click listener that passes the fixed value 2 to activity.changeBg, whichever view was clicked.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOption2Listener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	BgOption2Listener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeBg(2);
	}
}
