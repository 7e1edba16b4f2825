/*
 * Click handler that runs doSearch, the same call SearchSubmitListener makes on Enter, Done or Go.
 */
package com.torberix.lbook;

import android.view.View;

class SimpleActionClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	SimpleActionClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.doSearch();
	}
}
