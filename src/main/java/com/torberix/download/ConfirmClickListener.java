package com.torberix.download;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    
    ConfirmClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Opens the chapter only while the service is idle, otherwise a busy message is shown. Any
        // exception is swallowed and nothing opens.
        try {
            if (!activity.downloadService.isDownloading()) {
                activity.openCurrentChapter();
            } else {
                activity.showDownloadingToast();
            }
        } catch (Exception ex) {
        }
    }
}
