/*
 * Whenever the options dialog closes, by cancel or dismiss, the history fragment jumps to the page
 * the dialog recorded as selected.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class DismissHandler implements DialogInterface.OnDismissListener {
	final BookHisFragement fragment;

	DismissHandler(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public void onDismiss(DialogInterface dialog) {
		fragment.jumpToPage(fragment.optionsDialog.selected);
	}
}
