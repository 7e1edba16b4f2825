/*
 * After the list dialog closes, by cancel or dismiss, the book list scrolls to the index the
 * dialog left as selected.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class ListDismissListener implements DialogInterface.OnDismissListener {
	final BooklistFragement fragment;

	ListDismissListener(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	public void onDismiss(DialogInterface dialog) {
		fragment.scrollToIndex(fragment.listDialog.selected);
	}
}
