/*
 * View key handler that logs each key code. Back closes the popup menu if it is showing and then
 * sends message 11 with "doexit" to the activity. The menu key closes a showing menu. Both act on
 * the key-down event only, which they consume; other keys return false.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class TxtBookKeyListener implements View.OnKeyListener {
	final TxtBookActivity activity;

	TxtBookKeyListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View vv, int keyCode, KeyEvent event) {
		Logger.logWithTag("kmtview", "keyevent=" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (activity.popupWindow != null && activity.popupWindow.isShowing())
				activity.dismissMenu();
			activity.sendMessage(11, "doexit");
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Menu never opens the menu here; the key-down event is consumed even when no menu is
			// showing.
			if (activity.popupWindow != null && activity.popupWindow.isShowing())
				activity.dismissMenu();
			return true;
		}
		return false;
	}
}
