/*
 * Runs when the popup closes. It clears istunning, reapplies the full-screen setting, calls
 * setChangePop(false), and posts message 1024 if isPopBackPress is set.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final VipImageActivity activity;
    
	PopupDismissListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (activity.istunning) {
			activity.istunning = false;
		}
		activity.setFullScreen(AppSettings.isFullScreen);
		activity.setChangePop(false);
		if (activity.isPopBackPress) {
			activity.sendMsg(1024, "doexit");
		}
		// isPopBackPress is reset to true after every dismiss, so the next dismiss posts 1024
		// unless the flag is cleared before then.
		activity.isPopBackPress = true;
	}
}
