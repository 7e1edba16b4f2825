/*
 * Click handler that calls openSearch on its ImageExplorer each time the attached view is tapped.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerRefreshListener implements View.OnClickListener {
	final ImageExplorer explorer;

	ImageExplorerRefreshListener(ImageExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.openSearch();
	}
}
