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

		// When seekSiteOn is set, the button scrolls to index 1 instead of searching.
		if (activity.seekSiteOn) {
			activity.scrollList(1);
		} else {
			activity.startSearch();
		}
	}

}
