/*
 * Dialog key handler that treats the back key as cancel: it cancels the dialog and, if
 * finishOnBack is set, also finishes the activity. It consumes only the back key's down event;
 * every other key and action returns false.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ExitOnBackKeyListener implements DialogInterface.OnKeyListener {
	final TxtBookActivity activity;

	final boolean finishOnBack;

	ExitOnBackKeyListener(TxtBookActivity activity, boolean finishOnBack) {
		this.activity = activity;
		this.finishOnBack = finishOnBack;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.cancel();
			if (finishOnBack)
				activity.finish();
			return true;
		}
		return false;
	}
}
