/*
 * Click handler that closes its ImageExplorer by calling finish() each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerCloseListener implements View.OnClickListener {
	final ImageExplorer explorer;

	ImageExplorerCloseListener(ImageExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.finish();
	}
}
