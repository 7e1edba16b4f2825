/*
 * Footer click handler that asks the activity to fetch the next page of entries.
 */
package com.torberix.toplist;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {

	final TopTableActivity activity;

	LoadMoreClickListener(TopTableActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		activity.doTopUpdate();
	}
}
