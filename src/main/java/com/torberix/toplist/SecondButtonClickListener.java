/*
 * Click handler that calls doConfig() on the TopInfoActivity it was built with.
 */
package com.torberix.toplist;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
	final TopInfoActivity activity;

	SecondButtonClickListener(TopInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.doConfig();
	}
}
