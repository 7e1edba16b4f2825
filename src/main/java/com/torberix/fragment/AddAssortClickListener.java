/*
 * Handles the add-assort prompt's positive button: a trimmed, non-empty name is added to the
 * dialog's store and the adapter is told to redraw, while an empty one only shows a short toast.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.aareades.R;

class AddAssortClickListener implements android.content.DialogInterface.OnClickListener {
	final EditText input;
	final FavAssortDialog dialog;


	AddAssortClickListener(FavAssortDialog d, EditText edit) {
		dialog = d;
		input = edit;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Trimming makes a name of only spaces count as empty, so it shows the toast instead of
		// adding a blank assort.
		String str = input.getText().toString().trim();
		if (str.length() > 0) {
			arg0.cancel();
			dialog.store.addAssort(str);
			dialog.adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(dialog.getContext(), AareadApp.getResourceText(R.string.a7), Toast.LENGTH_SHORT).show();
		}
	}
}
