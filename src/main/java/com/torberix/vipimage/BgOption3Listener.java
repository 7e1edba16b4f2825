/*
 * Click listener that passes the fixed value 3 to activity.changeBg, whichever view was clicked.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOption3Listener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	BgOption3Listener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeBg(3);
	}
}
