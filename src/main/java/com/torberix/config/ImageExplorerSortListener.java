/*
 * Click handler that asks its ImageExplorer to show the sort dialog each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerSortListener implements View.OnClickListener {
	final ImageExplorer explorer;

	ImageExplorerSortListener(ImageExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.showSortDialog();
	}
}
