/*
 * Serves both as the row's delete button and as the positive button of the prompt it shows. The
 * view click stores the row position and builds the prompt; confirming removes that bookmark,
 * redraws the list and writes the remaining list back through BookFileUtil. The negative button
 * only cancels.
 */
package com.torberix.his;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.aareades.R;

/**
 * Asks before removing the row's bookmark, then rewrites the txt bookmark file.
 */
class OldBookFavDeleteClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final OldBookFavAdapter adapter;
	/**
	 * Shared by the two onClick methods: written when the row is tapped, read when the prompt is
	 * confirmed.
	 */
	int position;

	OldBookFavDeleteClickListener(OldBookFavAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		position = Integer.parseInt(view.getTag().toString());
		new AlertDialog.Builder(adapter.getContext())
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage("是否删除书签?")
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), this)
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),
						new BookFavCancelListener(this)).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		adapter.items.remove(position);
		adapter.notifyDataSetChanged();
		try {
			// The cast needs the adapter's items to be an ArrayList; any exception here, the cast
			// included, is caught and its stack trace printed.
			BookFileUtil.saveTxtFavorites((java.util.ArrayList) adapter.items);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
