/*
 * Click handler that calls ChapterActivity.searchSelectedChapter, which does all the work.
 */
package com.torberix.download;

import android.view.View;

class ChapterSearchClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    
    ChapterSearchClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.searchSelectedChapter();
    }
}
