/*
 * Checks the chapters inside a picked range that counts from 1 and unchecks all others, then calls
 * bookSession.confirmRemoveAll with the activity. The list adapter is detached first.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.widget.ChapterPicker;

import java.util.ArrayList;

class ChapterSaveRangeListener implements ChapterPicker.OnDateSetListener {
    final ChapterActivity activity;
    
    ChapterSaveRangeListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onRangeSet(int start, int end) {
        activity.chapterListView.setAdapter(null);

        ArrayList selectedChapters = activity.chapters;
        int max = selectedChapters.size();
        for (int i = 0; i < max; i++) {
            // Index i is chapter i + 1, so a range of 3 to 5 checks indices 2, 3 and 4, and a
            // start above the end checks none.
            if (i + 1 >= start && i + 1 <= end) {
                ((ChapterItem) selectedChapters.get(i)).checked = true;
            } else {
                ((ChapterItem) selectedChapters.get(i)).checked = false;
            }
        }
        activity.bookSession.confirmRemoveAll(activity);
    }
}
