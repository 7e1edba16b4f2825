package com.torberix.lbook;

import android.view.View;

/**
 * Opens the sort dialog of the backup explorer, like the same button in TxtExplorer.
 */
class ImportUpListener implements View.OnClickListener {

	ImportUpListener(BookImportExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(View v) {
		explorer.showSortDialog();
	}

	final BookImportExplorer explorer;
}
