/*
 * Asks for confirmation when a bookmark row's delete button is pressed; confirming passes the row
 * position to BookFavDeleteConfirmListenerTwo, and cancelling goes to BookFavCancelListener.
 */
package com.torberix.his;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;
import com.aareades.R;

class BookFavDeleteClickListenerTwo implements View.OnClickListener {
	final BookFavAdapter adapter;

	BookFavDeleteClickListenerTwo(BookFavAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		// The button's tag must hold the row position, because a non-numeric tag makes parseInt
		// throw before the dialog is shown.
		int pos = Integer.parseInt(view.getTag().toString());
		new AlertDialog.Builder(adapter.getContext())
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage("是否删除书签?")
				.setPositiveButton(
						AareadApp.getResourceText(R.string.jd),
						new BookFavDeleteConfirmListenerTwo(this, pos))
				.setNegativeButton(
						AareadApp.getResourceText(R.string.jb),
						new BookFavCancelListener(this)).show();
	}
}
