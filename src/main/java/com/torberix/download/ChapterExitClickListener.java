/*
 * Click handler that posts message code 1024 with the text "exit" through
 * ChapterActivity.sendMessage; the activity decides what follows.
 */
package com.torberix.download;

import android.view.View;

class ChapterExitClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    
    ChapterExitClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.sendMessage(1024, "exit");
    }
}
