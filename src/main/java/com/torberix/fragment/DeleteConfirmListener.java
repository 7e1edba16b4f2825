/*
 * Confirm button of a history delete prompt: cancels the dialog, then has the fragment delete the
 * item at the index captured when the prompt was built.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final BookHisFragement fragment;
	final int index;

	DeleteConfirmListener(BookHisFragement fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		fragment.deleteHisItem(index);
	}
}
