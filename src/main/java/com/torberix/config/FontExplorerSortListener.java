/*
 * Click handler that asks its FontExplorer to show the sort dialog each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class FontExplorerSortListener implements View.OnClickListener {
	final FontExplorer explorer;

	FontExplorerSortListener(FontExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.showSortDialog();
	}
}
