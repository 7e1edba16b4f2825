package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes a dialog opened from the search screen.
 */
class FloatingDialogKeyListener implements DialogInterface.OnKeyListener {
	final BookSearchActivity activity;

	FloatingDialogKeyListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			return true;
		}
		return false;
	}
}
