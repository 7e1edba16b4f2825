/*
 * Click handler that sets istunning and calls doPopDismiss when pop is showing. A click while no
 * popup is visible does nothing.
 */
package com.torberix.vipimage;

import android.view.View;

class PopupDismissClickListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	PopupDismissClickListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.pop != null && activity.pop.isShowing()) {
			activity.istunning = true;
			activity.doPopDismiss();
		}
	}
}
