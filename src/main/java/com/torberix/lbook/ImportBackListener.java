/*
 * Back button of the backup explorer; finishing the activity returns to the screen below it.
 */
package com.torberix.lbook;

import android.view.View;

/**
 * Closes the backup explorer.
 */
class ImportBackListener implements View.OnClickListener {

	ImportBackListener(BookImportExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(View v) {
		explorer.finish();
	}

	final BookImportExplorer explorer;
}
