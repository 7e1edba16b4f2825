/*
 * Dismisses the download dialog on the back key and consumes it; other keys return false so normal
 * handling goes on.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

class DismissKeyListener implements OnKeyListener {

	final BookDownloadDialog dialog;
	DismissKeyListener(BookDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The event action is not checked, so back down and back up both call dismiss.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dialog.dismiss();
			return true;
		} else {
			return false;
		}
	}

}
