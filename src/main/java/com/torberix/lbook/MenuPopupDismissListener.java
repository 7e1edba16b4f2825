package com.torberix.lbook;

import android.widget.PopupWindow;

import com.torberix.vipimage.AppSettings;

class MenuPopupDismissListener implements PopupWindow.OnDismissListener {
	final TxtBookActivity activity;

	MenuPopupDismissListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	/**
	 * Restores the menu state from AppSettings and marks the menu hidden.
	 */
	public void onDismiss() {
		if (activity.menuItemClicked) {
			activity.menuItemClicked = false;
		}
		activity.setFullScreenMode(AppSettings.isFullScreen);

		activity.setChangePop(false);
		// exitOnMenuDismiss is one-shot: an exit asked for with the menu open runs once, then
		// the flag is cleared.
		if (activity.exitOnMenuDismiss)
			activity.sendMessage(11, "doexit");
		activity.exitOnMenuDismiss = false;
	}
}
