/*
 * Reloads ChapterActivity's chapters after a BookMover reports a save, so the list shows the saved
 * book.
 */
package com.torberix.download;

import com.torberix.readbook.BookMover;

class ChapterSaveCallback implements BookMover.OnSaveCallback {
    final ChapterActivity activity;
    
    ChapterSaveCallback(ChapterActivity activity){
        this.activity = activity;
    }
    

    @Override
    public void onSaved() {
        activity.reloadChapters();
    }
}
