package com.torberix.download;

import android.content.DialogInterface;

/**
 * Closes the confirmation dialog, then deletes the chapter at the index captured when the dialog
 * was built.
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
