/*
 * Neutral-button handler: it dismisses the dialog first, then asks TopTableActivity to open the
 * preview for the TopItem captured when it was built.
 */
package com.torberix.toplist;

import android.content.DialogInterface;

/**
 * Previews the book instead of updating the saved one.
 */
class UpdateNeutralListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final TopItem item;

	UpdateNeutralListener(TopTableActivity activity, TopItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openPrevIntent(item);
	}
}
