/*
 * Click handler that closes its FontExplorer by calling finish() each time the view is tapped.
 */
package com.torberix.config;

import android.view.View;

class FontExplorerCloseListener implements View.OnClickListener {
	final FontExplorer explorer;

	FontExplorerCloseListener(FontExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		this.explorer.finish();
	}
}
