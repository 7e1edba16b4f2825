/*
 * Click handler that closes the owning BookSearchActivity by calling finish when its view is
 * clicked.
 */
package com.torberix.download;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final BookSearchActivity activity;

	FinishClickListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
