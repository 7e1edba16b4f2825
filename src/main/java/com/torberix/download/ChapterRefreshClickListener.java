/*
 * Click handler that asks ChapterActivity to rebuild its chapter list through reloadChapters.
 */
package com.torberix.download;

import android.view.View;

class ChapterRefreshClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    
    ChapterRefreshClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.reloadChapters();
    }
}
