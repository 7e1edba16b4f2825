/*
 * Builds the long-press menu for a chapter of ChapterActivity. The chapter at selectedPosition,
 * which the long-click listener records, is looked up first, and no items are added when that
 * entry is null. Otherwise four items with ids 0 to 3 are added, all in group 0 with order 0, so
 * they appear in the order added.
 */
package com.torberix.download;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.aareades.R;

class ChapterContextMenuListener implements View.OnCreateContextMenuListener {
    final ChapterActivity activity;
    
    ChapterContextMenuListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // selectedPosition must be a valid index, because ArrayList.get throws for an index out of
        // range.
        ChapterItem itm = (ChapterItem) activity.chapters.get(activity.selectedPosition);
        if (itm == null) {
            return;
        }
        menu.add(0, 0, 0, AareadApp.getResourceText(R.string.q0));
        menu.add(0, 1, 0, AareadApp.getResourceText(R.string.c3));
        menu.add(0, 2, 0, AareadApp.getResourceText(R.string.c4));
        menu.add(0, 3, 0, AareadApp.getResourceText(R.string.c6));
    }

}
