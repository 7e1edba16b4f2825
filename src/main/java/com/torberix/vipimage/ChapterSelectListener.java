/*
 * Click handler for one chapter choice. It closes the dialog, marks only the chosen chapter as
 * checked, then asks chapterManager to update the book.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.torberix.readbook.ChapterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ChapterSelectListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    final AlertDialog dialog;
    final int count;
    final ArrayList chapters;
    final int position;
    
	ChapterSelectListener(VipImageActivity activity, AlertDialog dialog, int count, ArrayList chapters, int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.count = count;
		this.chapters = chapters;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		// Clears checked on the first count items, then sets the one at position. position must be
		// below chapters.size(). Example: count 5 and position 2 leave only item 2 checked.
		for (int i = 0; i < count; i++) {
			((ChapterItem) chapters.get(i)).checked = false;
		}
		((ChapterItem) chapters.get(position)).checked = true;
		// The WeakReference is created and read at once, so get returns the activity itself.
		activity.chapterManager.updateBook((Context) new WeakReference(activity).get());
	}
}
