/*
 * Close-button handler for ChapterDialog; it goes through closeDialog, so no chapter stays
 * selected.
 */
package com.torberix.lbook;

import android.view.View;

class ChapterDialogCloseListener implements View.OnClickListener {
	final ChapterDialog dialog;

	ChapterDialogCloseListener(ChapterDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.closeDialog();
	}
}
