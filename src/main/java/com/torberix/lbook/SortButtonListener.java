/*
 * Click handler that opens the TxtExplorer sort dialog when its button is pressed.
 */
package com.torberix.lbook;

import android.view.View;

class SortButtonListener implements View.OnClickListener {

	SortButtonListener(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(View v) {
		explorer.showSortDialog();
	}

	final TxtExplorer explorer;
}
