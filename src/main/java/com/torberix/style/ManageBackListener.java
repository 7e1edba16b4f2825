/*
 * Click handler that ends the StyleManageActivity it was built with by calling finish() on every
 * click.
 */
package com.torberix.style;

import android.view.View;

/**
 * Closes the style list.
 */
class ManageBackListener implements View.OnClickListener {
	final StyleManageActivity activity;

	ManageBackListener(StyleManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
