/*
 * Click handler that closes the favorites screen by finishing its FavExplorer.
 */
package com.torberix.lbook;

import android.view.View;

class FavCloseListener implements View.OnClickListener {
	final FavExplorer explorer;

	FavCloseListener(FavExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(View v) {
		explorer.finish();
	}
}
