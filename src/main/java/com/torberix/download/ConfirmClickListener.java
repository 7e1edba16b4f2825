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
        // Opens the chapter while the service is idle or not bound, otherwise a busy message is shown. Any
        // exception is swallowed and nothing opens.
        try {
            if (activity.downloadService == null || !activity.downloadService.isDownloading()) {
                activity.openCurrentChapter();
            } else {
                activity.showDownloadingToast();
            }
        } catch (Exception ex) {
        }
    }
}
