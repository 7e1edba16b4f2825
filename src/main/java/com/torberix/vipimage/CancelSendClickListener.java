/*
 * Click handler that cancels its dialog, then posts message 9. MessageHandler handles 9 by
 * dismissing mydialog and calling setBookView.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class CancelSendClickListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;

    final AlertDialog dialog;

    CancelSendClickListener(VipImageActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        activity.sendMsg(9, "");
    }
}
