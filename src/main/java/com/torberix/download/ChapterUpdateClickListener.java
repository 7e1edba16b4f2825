/*
 * Click handler that calls ChapterActivity.clearAllChapters, which does all the work.
 */
package com.torberix.download;

import android.view.View;

class ChapterUpdateClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    
    ChapterUpdateClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.clearAllChapters();
    }
}
