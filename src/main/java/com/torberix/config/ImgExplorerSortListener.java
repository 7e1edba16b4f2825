/*
 * Click handler that asks its ImgExplorer to show the sort dialog each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class ImgExplorerSortListener implements View.OnClickListener {
	final ImgExplorer explorer;

	ImgExplorerSortListener(ImgExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.showSortDialog();
	}
}
