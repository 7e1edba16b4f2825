/*
 * Confirms a new title for a favourite book by rewriting its name and saving it through
 * FavDatabase. The grid is then redrawn and searchBook runs in mode 2 with the unchanged path
 * passed twice. Finally the host activity is asked to refresh its history.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.LoginMainActivity;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;

class BooklistRenameListener implements DialogInterface.OnClickListener {

	final BooklistFragement fragment;
	final EditText textInput;
	final FavItem book ;

	BooklistRenameListener(BooklistFragement m1,EditText m2,FavItem m3) {
		this.fragment = m1;
		this.textInput = m2;
		this.book = m3;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
		String s = this.textInput.getText().toString().trim();

		if (s.length() > 0) {
			String oldName = this.book.name;
			this.book.name = s;

			FavDatabase q = new FavDatabase(this.fragment.getActivity());
			q.save(this.book, false);
			q.close();

			this.fragment.adapter.notifyDataSetChanged();
			this.fragment.gridView.postInvalidate();
			this.fragment.searchBook(oldName, this.book.path, s, this.book.path, 2);
			// Any exception here, such as the host not being a LoginMainActivity, is caught, so
			// the completed rename stands.
			try {
				((LoginMainActivity) this.fragment.getActivity()).refreshHistory();
			} catch (Exception e) {
			}
		}

	}


}
