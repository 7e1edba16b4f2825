/*
 * Click handler that ends the StyleExplorer activity it was built with by calling finish().
 */
package com.torberix.style;

import android.view.View;

/**
 * Closes the style explorer.
 */
class ExplorerBackListener implements View.OnClickListener {
	final StyleExplorer explorer;

	ExplorerBackListener(StyleExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		explorer.finish();
	}
}
