/*
 * Click handler that hides the keyboard and then calls toggleSiteList on the search activity.
 */
package com.torberix.download;

import android.view.View;
import android.view.View.OnClickListener;

class SearchResetListener implements OnClickListener {
	final BookSearchActivity activity;
	SearchResetListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.toggleSiteList();

	}

}
