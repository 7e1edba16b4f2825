/*
 * Click handler that posts message code 999 with empty text through ChapterActivity.sendMessage,
 * then dismisses the AlertDialog it was built with.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ChapterActivity activity; 
    final AlertDialog dialog;
    
    DismissClickListener(ChapterActivity activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        activity.sendMessage(999, "");
        dialog.dismiss();
    }
}
