/*
 * Handles a tap on a chapter row: it stores that chapter as the dialog's selection, saves the row
 * index in the parser and dismisses the dialog. Any exception, such as an index outside the list,
 * is only printed.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
	final ChapterDialog dialog;

	ChapterItemClickListener(ChapterDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		try {
			dialog.selectedChapter = (ReadPosition) dialog.chapters.get(position);
			dialog.parser.setPos(position);
			dialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
