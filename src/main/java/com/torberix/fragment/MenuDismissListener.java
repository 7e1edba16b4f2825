package com.torberix.fragment;

import android.content.DialogInterface;

/**
 * The group dialog closed: the groups are saved and the shelf shows the current one.
 */
class MenuDismissListener implements DialogInterface.OnDismissListener {
	final BooklistFragement fragment;

	MenuDismissListener(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	public void onDismiss(DialogInterface dialog) {
		fragment.refreshBookshelf(true);
	}
}
