/*
 * Copies the checkbox state into the activity's ischeckdownload flag. SkipPageDialogListener also
 * clears this flag before skipping a page.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class DownloadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final VipImageActivity activity;

    DownloadCheckListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.ischeckdownload = isChecked;

    }
}
