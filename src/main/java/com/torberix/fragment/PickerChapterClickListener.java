/*
 * Tapping a chapter row removes that item from the chapter adapter and passes it to source.addBook
 * for the dialog's book. Both lists are then refreshed, so the volume list reflects the change.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ListItem;

class PickerChapterClickListener implements AdapterView.OnItemClickListener {

	final PickerDialog dialog;

	PickerChapterClickListener (PickerDialog m1) {
		this.dialog = m1;
	}

	@Override
	public void onItemClick (AdapterView parent, View v, int position, long id) {


		ListItem li = this.dialog.chapterAdapter.removeItem(position);
		this.dialog.chapterAdapter.notifyDataSetChanged();
		this.dialog.source.addBook(this.dialog.book, li);
		this.dialog.volumeAdapter.notifyDataSetChanged();
	}

}
