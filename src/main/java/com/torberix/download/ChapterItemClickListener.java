/*
 * Handles a tap on a chapter row. It records the position as selected in both the activity and its
 * adapter, redraws the list, and opens that chapter with loadChapter, passing false.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterActivity activity;
    
    ChapterItemClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            activity.selectedPosition = position;
            activity.chapterAdapter.setSelectedPosition(position);
            activity.chapterAdapter.notifyDataSetChanged(); 
    
            // Selection is set again after notifyDataSetChanged, which may rebind the row views.
            view.setSelected(true);
            activity.loadChapter(position, false);
        }
    }
}
