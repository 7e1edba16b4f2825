/*
 * Re-filters the search dialog after every edit of the text field, passing the full current text;
 * the before and during change hooks stay empty.
 */
package com.torberix.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final SearchDialog dialog;

	SearchTextWatcher(SearchDialog dialog) {
		this.dialog = dialog;
	}

	public void afterTextChanged(Editable s) {
		dialog.applyFilter(s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
