package com.torberix.style;

import android.view.View;

/**
 * Opens the sort dialog of the style explorer.
 */
class ExplorerHomeListener implements View.OnClickListener {
	final StyleExplorer explorer;

	ExplorerHomeListener(StyleExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		explorer.showSortDialog();
	}
}
