/*
 * Runs when the delete dialog is confirmed. It closes the dialog, removes the entry at the
 * position captured when the dialog was built, refreshes the list, and saves the remaining items
 * in both favorites files.
 */
package com.torberix.his;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.DialogInterface;

import com.torberix.download.BookFileUtil;

class BookFavDeleteConfirmListenerTwo implements
		DialogInterface.OnClickListener {
	final int position;
	final BookFavDeleteClickListenerTwo owner;

	BookFavDeleteConfirmListenerTwo(BookFavDeleteClickListenerTwo owner,
			int position) {
		this.owner = owner;
		this.position = position;
	}

	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		this.owner.adapter.items.remove(position);
		this.owner.adapter.notifyDataSetChanged();
		// A failed save is only logged, so the row stays gone on screen even if the files still
		// hold it.
		try {
			BookFileUtil.saveFavorites(this.owner.adapter.items);
			BookFileUtil.saveTxtFavorites(this.owner.adapter.items);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
