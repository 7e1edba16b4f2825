package com.torberix.download;

import android.view.View;
import android.view.View.OnClickListener;

class SearchButtonListener implements OnClickListener {
	final BookSearchActivity activity;
	SearchButtonListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard();

		// When seekSiteOn is set, the button opens the site choice first; the search runs when it
		// returns (request 1).
		if (activity.seekSiteOn) {
			activity.openConfigActivity(1);
		} else {
			activity.startSearch();
		}
	}

}
