package com.torberix.download;

import android.view.View;

/**
 * Start button of the book info dialog: asks before downloading.
 */
class BookInfoStartClickListener implements View.OnClickListener {
	final BookInfoDialog dialog;

	BookInfoStartClickListener(BookInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.showConfirmDialog();
	}
}
