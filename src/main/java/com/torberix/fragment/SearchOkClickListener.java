/*
 * The OK view cancels the search dialog, so its cancel listener and then its dismiss listener both
 * run.
 */
package com.torberix.fragment;

import android.view.View;

class SearchOkClickListener implements View.OnClickListener {
	final SearchDialog dialog;

	SearchOkClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.cancel();
	}
}
