/*
 * Click handler that calls finish on the TxtMarkExplorer when its view is clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	FinishClickListener(TxtMarkExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(View v) {
		explorer.finish();
	}

	final TxtMarkExplorer explorer;
}
