/*
 * Click handler that closes its LocButtonConfigActivity by calling finish() each time the view is
 * tapped.
 */
package com.torberix.config;

import android.view.View;

class LocButtonConfigCloseListener implements View.OnClickListener {
	final LocButtonConfigActivity activity;

	LocButtonConfigCloseListener(LocButtonConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
