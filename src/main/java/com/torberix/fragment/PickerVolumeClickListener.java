/*
 * Tapping a volume row asks the store for the entry at that position within the dialog's book. The
 * entry is appended to the chapter list, and both adapters are refreshed.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.util.json.JsonObject;

class PickerVolumeClickListener implements AdapterView.OnItemClickListener {

	final PickerDialog dialog;

	PickerVolumeClickListener (PickerDialog m1) {
		this.dialog = m1;
	}

	@Override
	public void onItemClick (AdapterView parent, View v, int position, long id) {

		JsonObject li = this.dialog.source.findAssortBook(this.dialog.book, position);

		this.dialog.volumeAdapter.notifyDataSetChanged();

		this.dialog.chapterAdapter.addItem(li);
		this.dialog.chapterAdapter.notifyDataSetChanged();
	}

}
