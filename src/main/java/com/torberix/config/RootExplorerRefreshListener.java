/*
 * Click handler that calls confirmSelection on its RootExplorerDialog each time the attached view
 * is tapped.
 */
package com.torberix.config;

import android.view.View;

class RootExplorerRefreshListener implements View.OnClickListener {
	final RootExplorerDialog dialog;

	RootExplorerRefreshListener(RootExplorerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.confirmSelection();
	}
}
