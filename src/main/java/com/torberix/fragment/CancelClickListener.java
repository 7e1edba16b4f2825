package com.torberix.fragment;

import android.content.DialogInterface;

/**
 * The negative or OK button of a dialog that only closes it.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final Object owner;

	CancelClickListener(Object owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
