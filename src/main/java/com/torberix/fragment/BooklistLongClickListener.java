/*
 * Long-press handling for the book list, matching the history version but keyed on isBookIcons and
 * the adapter field.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

class BooklistLongClickListener implements AdapterView.OnItemLongClickListener {

	final BooklistFragement fragment;

	BooklistLongClickListener(BooklistFragement m1) {
		this.fragment = m1;
	}
	@Override
	public boolean onItemLongClick (AdapterView parent, View v, int position, long id) {

		boolean showDelete = false;
		if(v!= null){
			fragment.selectedIndex = position;

				// Icon mode clears the mark and returns false, so the context menu follows. List
				// mode flips the item's checked flag and returns true, consuming the press.
				if(AppSettings.isBookIcons) {
					fragment.adapter.setChecked(position, false);
				} else {
					boolean check = ! ((ListItem) BooklistFragement.items.get(position)).checked;

					fragment.adapter.setChecked(position, check);

					showDelete = true;
				}
		}

		return showDelete;
	}
}
