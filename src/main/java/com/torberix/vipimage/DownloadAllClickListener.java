/*
 * Click handler that calls downloadAll with the stored index and closes the dialog only when that
 * call returns true.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class DownloadAllClickListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    final int index;
    final AlertDialog dialog;

    DownloadAllClickListener(VipImageActivity activity, int index, AlertDialog dialog) {
        this.activity = activity;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // When downloadAll returns false, the dialog stays open and nothing else happens.
        if (activity.downloadAll(index)) {
            dialog.cancel();
        }
    }
}
