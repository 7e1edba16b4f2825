/*
 * Dialog button handler that cancels the dialog it belongs to and does nothing else.
 */
package com.torberix.download;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    
    CancelClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
