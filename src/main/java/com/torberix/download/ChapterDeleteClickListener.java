package com.torberix.download;

import android.content.DialogInterface;

/**
 * Closes the chapter dialog, then offers a range of chapters to download, starting after the
 * current one.
 */
class ChapterDeleteClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final int index;
    
    ChapterDeleteClickListener(ChapterActivity activity, int index){
        this.activity = activity;
        this.index = index;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.pickDownloadRange();
    }
}
