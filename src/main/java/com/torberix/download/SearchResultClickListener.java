package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class SearchResultClickListener implements OnItemClickListener {
	final BookSearchActivity activity;
	SearchResultClickListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is taken directly as the key index in the dialog.
		if (view != null && activity.siteListDialog != null) {
			SearchKey key = activity.siteListDialog.getKey(position);
			activity.applySearchResult(key);
		}
		// The dialog is dismissed on every click, even when nothing is applied.
		activity.siteListDialog.dismiss();
	}

}
