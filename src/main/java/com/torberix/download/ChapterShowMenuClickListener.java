/*
 * Click handler that shows the activity's loading dialog and hides the chapter panel if it is
 * visible. Any exception, such as one from a loadingDialog that is still null, is printed and
 * ignored.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.view.View;

class ChapterShowMenuClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    
    ChapterShowMenuClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        try {
            activity.loadingDialog.show();
            if (activity.chapterPanel.getVisibility() == View.VISIBLE) {
                activity.chapterPanel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
