/*
 * Click handler that calls configSite() on the TopInfoActivity it was built with.
 */
package com.torberix.toplist;

import android.view.View;

class ThirdButtonClickListener implements View.OnClickListener {
	final TopInfoActivity activity;

	ThirdButtonClickListener(TopInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.configSite();
	}
}
