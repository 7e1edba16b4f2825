/*
 * Checks the chapters inside a picked range that counts from 1, unchecks the rest, and calls
 * bookSession.confirmClear with the activity. The list adapter is detached first.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.widget.ChapterPicker;

import java.util.ArrayList;

class ChapterSelectDateListener implements ChapterPicker.OnDateSetListener {
    final ChapterActivity activity;
    
    ChapterSelectDateListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onRangeSet(int start, int end) {
        activity.chapterListView.setAdapter(null);

        ArrayList selectedChapters = activity.chapters;

        int max = selectedChapters.size();
        for (int i = 0; i < max; i++) {
            // Chapter numbers are i + 1, so a range of 2 to 4 checks indices 1, 2 and 3, and an
            // empty list checks nothing.
            if (i + 1 >= start && i + 1 <= end) {
                ((ChapterItem) selectedChapters.get(i)).checked = true;
            } else {
                ((ChapterItem) selectedChapters.get(i)).checked = false;
            }
        }
        
        activity.bookSession.confirmClear(activity);
    }
}
