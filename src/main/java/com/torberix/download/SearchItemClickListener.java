/*
 * Handles taps on search results: an entry carrying an ad passes the click to its ad response, and
 * any other entry is handled by the activity's current mode.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.torberix.readbook.ListItem;

class SearchItemClickListener implements OnItemClickListener {

	final BookSearchActivity activity;
	SearchItemClickListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);
		ListItem item = (ListItem) activity.resultItems.get(position);

		if (item == null)
			return;

		if (item.adResponse == null) {

			// isSignalChapter is checked before isChangeCover; only when neither is set does the
			// tap open the chosen result.
			if (activity.isSignalChapter)
				activity.addBookToShelf(position);
			else if (activity.isChangeCover)
				activity.addToFavorites(position);
			else
				activity.onItemSelected(position);
		} else {
			item.adResponse.handleClick(view);
		}
	}

}
