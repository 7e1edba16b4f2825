/*
 * Click handler for a row's delete button in ReorderAdapter that asks for confirmation before
 * anything is removed. The confirm and cancel buttons go to ConfirmDeleteListener and
 * CancelClickListener.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;
import com.aareades.R;

class DeleteConfirmListener2 implements View.OnClickListener {

	final ReorderAdapter adapter;

	DeleteConfirmListener2(ReorderAdapter m1) {
		this.adapter = m1;
	}

	/** delete item at selected position */
	@Override
	public void onClick (View arg0) {

		// The tag holds the row position as an Integer set in getView, so its text parses back to
		// that position.
		int p = Integer.parseInt(arg0.getTag().toString());

		new AlertDialog.Builder(this.adapter.activity).setTitle(AareadApp.getResourceText(R.string.ja)).setMessage(AareadApp.getResourceText(R.string.ky))
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), new ConfirmDeleteListener(this, p))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelClickListener(this)).show();
	}

}
