/*
 * Dialog key handler that cancels the dialog when the menu key goes down; it returns false in
 * every case, leaving each key unconsumed for the dialog's own handling.
 */
package com.torberix.toplist;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyDismissListener implements DialogInterface.OnKeyListener {

	final TopInfoChildAdapter adapter;

	MenuKeyDismissListener(TopInfoChildAdapter adapter) {

		this.adapter = adapter;
	}

	public boolean onKey(DialogInterface dialog, int i, KeyEvent keyevent) {

		if (i == KeyEvent.KEYCODE_MENU
				&& keyevent.getAction() == KeyEvent.ACTION_DOWN) {

			dialog.cancel();
		}
		return false;
	}
}
