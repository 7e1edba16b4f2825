/*
 * Click handler that closes its NetButtonConfigActivity by calling finish() each time the view is
 * tapped.
 */
package com.torberix.config;

import android.view.View;

class NetButtonConfigCloseListener implements View.OnClickListener {
	final NetButtonConfigActivity activity;

	NetButtonConfigCloseListener(NetButtonConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
