/*
 * Frees the activity's cutBitmap when a dialog is dismissed: it is recycled only if present and
 * not already recycled, then the field is cleared.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class BitmapRecycleDismissListener implements DialogInterface.OnDismissListener {
	final TxtBookActivity activity;

	BitmapRecycleDismissListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		if (activity.cutBitmap != null && !activity.cutBitmap.isRecycled()) {
			activity.cutBitmap.recycle();
			activity.cutBitmap = null;
		}
	}
}
