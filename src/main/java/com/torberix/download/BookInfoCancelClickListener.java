package com.torberix.download;

import android.view.View;

/**
 * Cancel button of the book info dialog.
 */
class BookInfoCancelClickListener implements View.OnClickListener {
	final BookInfoDialog dialog;

	BookInfoCancelClickListener(BookInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
