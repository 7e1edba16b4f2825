package com.torberix.lbook;

import android.content.DialogInterface;

/**
 * Frees the dialog bitmap when the dialog goes away.
 */
class BitmapRecycleDismissListener implements DialogInterface.OnDismissListener {
	final TxtBookActivity activity;

	BitmapRecycleDismissListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		// Nulled after recycling so a second dismiss does nothing.
		if (activity.dialogBitmap != null && !activity.dialogBitmap.isRecycled()) {
			activity.dialogBitmap.recycle();
			activity.dialogBitmap = null;
		}
	}
}
