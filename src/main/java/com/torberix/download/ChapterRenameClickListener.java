/*
 * Dialog confirm handler that renames one chapter. The EditText's text becomes the ChapterItem's
 * name, the chapter adapter redraws, and the book is saved through the session when one exists.
 * Empty text is stored as an empty name.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.readbook.ChapterItem;

class ChapterRenameClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final EditText input;
    final ChapterItem item;
    
    ChapterRenameClickListener(ChapterActivity activity, EditText input, ChapterItem item){
        this.activity = activity;
        this.input = input;
        this.item = item;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        
        String name = input.getText().toString();
        item.name = name;
        activity.chapterAdapter.notifyDataSetChanged();

        if (activity.bookSession != null) {
            activity.bookSession.saveBook();
        }
    }
}
