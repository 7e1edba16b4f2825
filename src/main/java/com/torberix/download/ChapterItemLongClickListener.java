/*
 * Records the long-pressed position for ChapterContextMenuListener and returns false, so the long
 * click is not consumed and the context menu can still open.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterActivity activity;
    
    ChapterItemLongClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            activity.selectedPosition = position;
        }
        return false;
    }
}
