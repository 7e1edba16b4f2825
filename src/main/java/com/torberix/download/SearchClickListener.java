/*
 * Click handler that toggles the owning BookSearchActivity's floating dialog each time its view is
 * clicked.
 */
package com.torberix.download;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

	final BookSearchActivity activity;

	SearchClickListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleFloatingDialog();
	}
}
