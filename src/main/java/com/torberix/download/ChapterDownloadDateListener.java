/*
 * Takes a chapter range picked in ChapterActivity and queues its download with the bound download
 * service. The picker counts from 1 and the service from 0, so a pick of 1 to 10 sends 0 to 9.
 * Failures, including a downloadService that is still null, are printed.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.torberix.widget.ChapterPicker;

class ChapterDownloadDateListener implements ChapterPicker.OnDateSetListener {
    final ChapterActivity activity;
    
    ChapterDownloadDateListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onRangeSet(int start, int end) {
        // The list adapter is detached while the download starts, and it is put back only on the
        // no-path branch.
        activity.chapterListView.setAdapter(null);

        try {
            // With no source path there is nothing to fetch, so nothing is queued and the list stays.
            if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                activity.chapterListView.setAdapter(activity.chapterAdapter);
                return;
            }
            if (activity.loadingDialog != null) {
                activity.loadingDialog.showPreparing();
            }
            activity.downloadService.addTask(activity.bookSavePath, activity.bookInfo.bookName, activity.bookInfo.bookPath, 3, start - 1, end - 1);
            activity.downloadService.startDownload();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
