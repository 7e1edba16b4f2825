/*
 * Editor action handler that runs doSearch and consumes the action when the keyboard sends Done or
 * Go, or when the Enter key goes down. The event is null for keyboard actions, hence the null
 * check; anything else returns false.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchSubmitListener implements TextView.OnEditorActionListener {
	final TxtBookActivity activity;

	SearchSubmitListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO
				|| (event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			activity.doSearch();
			return true;
		}
		return false;
	}
}
