/*
 * Click handler that closes its ImgExplorer by calling finish() each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class ImgExplorerCloseListener implements View.OnClickListener {
	final ImgExplorer explorer;

	ImgExplorerCloseListener(ImgExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.finish();
	}
}
