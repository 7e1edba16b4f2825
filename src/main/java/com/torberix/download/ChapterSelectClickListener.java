/*
 * Dialog confirm handler that updates and opens one chapter. After closing the dialog it needs a
 * usable network and proxy, otherwise a settings dialog is shown. It then unchecks every chapter,
 * checks the one at index, records it as pendingChapter and calls bookSession.updateAndOpen.
 */
package com.torberix.download;

import android.content.DialogInterface;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.aareades.R;

import java.util.ArrayList;

class ChapterSelectClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final int index;
    
    ChapterSelectClickListener(ChapterActivity activity, int index){
        this.activity = activity;
        this.index = index;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (!BookFileUtil.checkNetworkAndProxy(activity)) {
            BookFileUtil.showSettingsDialog(activity, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
        } else {
            ArrayList selectedChapters = activity.chapters;
            int max = selectedChapters.size();
            for (int i = 0; i < max; i++) {
                ((ChapterItem) selectedChapters.get(i)).checked = false;
            }
            ((ChapterItem) selectedChapters.get(index)).checked = true;
            activity.pendingChapter = index;
            activity.bookSession.updateAndOpen(activity);
        }
    }
}
