package com.torberix.download;

import android.view.View;
import android.view.View.OnClickListener;

class SearchTabListener implements OnClickListener {
	final BookSearchActivity activity;
	SearchTabListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Always scrolls to index 0, whichever view was clicked.
		activity.scrollList(0);
	}

}
