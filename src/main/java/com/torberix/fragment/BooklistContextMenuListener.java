/*
 * Builds the book list's context menu from the item at the fragment's selectedIndex, which both
 * the click and long-click listeners set before the menu is requested. The item's index field
 * chooses among three layouts. All of them use group id 1, where the history menu uses 0, with
 * item ids numbered from 0.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.readbook.ListItem;
import com.aareades.R;

class BooklistContextMenuListener implements View.OnCreateContextMenuListener {

	final BooklistFragement fragment;

	BooklistContextMenuListener(BooklistFragement m1) {
		this.fragment = m1;
	}
	@Override
	public void onCreateContextMenu (final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

		// A null item, or an index other than 0, 1 or 2, adds nothing, so the menu stays empty.
		ListItem history = (ListItem) BooklistFragement.items.get(fragment.selectedIndex);

		if (history != null) {

			// Index 1 and index 2 each give seven entries, and index 0 gives three. Ids 5 and 6 in
			// the seven-entry layouts carry the same labels as ids 1 and 2 in the three-entry one.
			if (history.index == 1) {
				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q_));
				menu.add(1, 0, 0, AareadApp.getResourceText(R.string.q9));


				menu.add(1, 1, 0, AareadApp.getResourceText(R.string.q0));
				menu.add(1, 2, 0, AareadApp.getResourceText(R.string.q3));

				menu.add(1, 3, 0, AareadApp.getResourceText(R.string.px));
				menu.add(1, 4, 0, AareadApp.getResourceText(R.string.pw));
				menu.add(1, 5, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(1, 6, 0, AareadApp.getResourceText(R.string.q4));
			} else if (history.index == 0) {
				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q7));
				menu.add(1, 0, 0, AareadApp.getResourceText(R.string.pz));

				menu.add(1, 1, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(1, 2, 0, AareadApp.getResourceText(R.string.q4));
			} else if(history.index == 2) {

				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q8));
				menu.add(1, 0, 0, AareadApp.getResourceText(R.string.q0));

				menu.add(1, 1, 0, AareadApp.getResourceText(R.string.q3));

				menu.add(1, 2, 0, AareadApp.getResourceText(R.string.q2));

				menu.add(1, 3, 0, AareadApp.getResourceText(R.string.py));
				menu.add(1, 4, 0, AareadApp.getResourceText(R.string.pw));
				menu.add(1, 5, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(1, 6, 0, AareadApp.getResourceText(R.string.q4));

			}


		}

	}
}
