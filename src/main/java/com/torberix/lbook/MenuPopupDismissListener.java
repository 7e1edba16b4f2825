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
		activity.applyMenuState(AppSettings.menuState);

		activity.setMenuShown(false);
		// exitOnMenuDismiss is one-shot. It is reset to true after every dismiss, so suppressing
		// the exit needs it set false each time.
		if (activity.exitOnMenuDismiss)
			activity.handleCommand(11, "doexit");
		activity.exitOnMenuDismiss = true;
	}
}
