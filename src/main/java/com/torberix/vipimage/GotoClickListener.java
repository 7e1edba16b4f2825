/*
 * Click listener that calls dobgoto on the activity for any click and ignores the clicked view.
 */
package com.torberix.vipimage;

import android.view.View;

class GotoClickListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	GotoClickListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dobgoto();
	}
}
