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
		// Opens the site choice; request 0 does not search again on return.
		activity.openConfigActivity(0);
	}

}
