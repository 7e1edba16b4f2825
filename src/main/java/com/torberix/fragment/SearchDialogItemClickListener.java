/*
 * Records the tapped string as the dialog's selection and closes the dialog. The position indexes
 * filteredItems, which holds exactly the rows the list shows.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class SearchDialogItemClickListener implements AdapterView.OnItemClickListener {

	final SearchDialog dialog;

	SearchDialogItemClickListener(SearchDialog m1) {
		dialog = m1;
	}

	@Override
	public void onItemClick (AdapterView parent, final View v, final int position, long id) {

		dialog.selected = (String) dialog.filteredItems[position];

		dialog.cancel();
	}
}
