/*
 * Confirm button for deleting one entry: cancels the dialog, removes the entry at the captured
 * position from the adapter's source, then redraws the adapter.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteConfirmListener2 owner;
	final int position;

	ConfirmDeleteListener(DeleteConfirmListener2 owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.adapter.source.removeAssort(position);
		// Redrawn only after the source changed, so the list shows the shortened data.
		owner.adapter.notifyDataSetChanged();
	}
}
