/*
 * Handles the confirm button of the dialog that renames a favourite book's title without touching
 * its file. The new name is saved through FavDatabase and the grid is redrawn. A book task then
 * starts in mode 2, with the same path given as both old and new.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;

class BookHisRenameListener implements DialogInterface.OnClickListener {

	final BookHisFragement fragment;
	final EditText textInput;
	final FavItem book ;

	BookHisRenameListener(BookHisFragement m1,EditText m2,FavItem m3) {
		this.fragment = m1;
		this.textInput = m2;
		this.book = m3;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
		String s = this.textInput.getText().toString().trim();

		if (s.length() > 0) {
			// The old name is read before the field is overwritten, because the book task needs
			// both names.
			String oldName = this.book.name;
			this.book.name = s;

			FavDatabase q = new FavDatabase(this.fragment.getActivity());
			q.save(this.book, false);
			q.close();

			this.fragment.bha.notifyDataSetChanged();
			this.fragment.bookGridView.postInvalidate();
			this.fragment.startBookTask(oldName, this.book.path, s, this.book.path, 2);
		}

	}


}
