/*
 * Clears the dialog's selectedPath before cancelling it, so no path remains selected once the
 * cancel button closes the explorer.
 */
package com.torberix.config;

import android.view.View;

class RootExplorerCancelListener implements View.OnClickListener {
	final RootExplorerDialog dialog;

	RootExplorerCancelListener(RootExplorerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.selectedPath = null;
		this.dialog.cancel();
	}
}
