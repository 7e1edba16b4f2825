/*
 * Starts a search from the search text field on the keyboard's search or done action, or on a
 * hardware Enter press.
 */
package com.torberix.download;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class SearchEditorActionListener implements OnEditorActionListener {
	final BookSearchActivity activity;

	SearchEditorActionListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// event may be null for keyboard actions, hence the check; only ACTION_DOWN counts, so one
		// Enter press starts one search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
						.getAction())) {
			activity.startSearch();
			return true;
		}
		return false;
	}

}
