/*
 * Builds the long-press context menu for the history list from the entry at the fragment's hispo.
 * The long-click listener sets hispo just before Android asks for the menu. The entry's type field
 * picks one of three fixed layouts, each using group 0 and item ids counted up from 0, so the same
 * id carries a different label in each layout.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.his.BookHis;
import com.aareades.R;

class BookHisContextMenuListener implements View.OnCreateContextMenuListener {

	final BookHisFragement fragment;

	BookHisContextMenuListener(BookHisFragement m1) {
		fragment = m1;
	}
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// A null entry, or a type other than 0, 1 or 2, adds nothing and leaves the menu empty
		// with no header.
		BookHis history = (BookHis) BookHisFragement.histories.get(fragment.hispo);

		if (history != null) {

			if (history.type == 1) {
				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q_));
				menu.add(0, 0, 0, AareadApp.getResourceText(R.string.q0));
				menu.add(0, 1, 0, AareadApp.getResourceText(R.string.q9));
				menu.add(0, 2, 0, AareadApp.getResourceText(R.string.q3));
				menu.add(0, 3, 0, AareadApp.getResourceText(R.string.q1));
				menu.add(0, 4, 0, AareadApp.getResourceText(R.string.pw));
				menu.add(0, 5, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(0, 6, 0, AareadApp.getResourceText(R.string.q4));
				
			} else if (history.type == 0) {
				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q7));
				menu.add(0, 0, 0, AareadApp.getResourceText(R.string.pz));

				menu.add(0, 1, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(0, 2, 0, AareadApp.getResourceText(R.string.q4));
				
			} else if(history.type == 2) {
				
				menu.setHeaderTitle(AareadApp.getResourceText(R.string.q8));
				menu.add(0, 0, 0, AareadApp.getResourceText(R.string.q0));

				menu.add(0, 1, 0, AareadApp.getResourceText(R.string.q3));

				menu.add(0, 2, 0, AareadApp.getResourceText(R.string.q1));
				menu.add(0, 3, 0, AareadApp.getResourceText(R.string.pw));
				menu.add(0, 4, 0, AareadApp.getResourceText(R.string.q5));
				menu.add(0, 5, 0, AareadApp.getResourceText(R.string.q4));

			} 
			
		}

	}

}
