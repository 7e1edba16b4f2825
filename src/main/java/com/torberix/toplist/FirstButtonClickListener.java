/*
 * Click handler that closes the TopInfoActivity it was built with by calling finish().
 */
package com.torberix.toplist;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
	final TopInfoActivity activity;

	FirstButtonClickListener(TopInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
