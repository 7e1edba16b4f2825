/*
 * View click handler that closes the table screen by finishing the held activity.
 */
package com.torberix.toplist;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final TopTableActivity activity;

	FinishClickListener(TopTableActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		activity.finish();
	}
}
