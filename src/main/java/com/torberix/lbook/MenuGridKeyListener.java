/*
 * Key handler for the menu grid. Back closes the menu and then sends message 11 with "doexit" to
 * the activity; the menu key only closes the menu. Both act on the key-down event only, which they
 * consume; every other key or action returns false. Every key event is logged first.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class MenuGridKeyListener implements View.OnKeyListener {
	final TxtBookActivity activity;

	MenuGridKeyListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View vv, int keyCode, KeyEvent event) {
		Logger.logWithTag("kmtview",
				"menuGrid keycode=" + keyCode + "  keyevent=" + event.toString());
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.dismissMenu();
			activity.sendMessage(11, "doexit");
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.dismissMenu();
			return true;
		}
		return false;
	}
}
