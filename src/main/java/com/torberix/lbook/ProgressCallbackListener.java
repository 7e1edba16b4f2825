/*
 * Maps status callbacks onto the activity. A finish calls checkSpeakTimeout. Any progress report,
 * whatever its value, calls toggleAuto(3) and then shows the settings popup.
 */
package com.torberix.lbook;

import com.torberix.vipimage.StatusCallback;

class ProgressCallbackListener implements StatusCallback {
    final TxtBookActivity activity;

    ProgressCallbackListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.checkSpeakTimeout();
    }

    @Override
    public void onProgress(int value) {
        activity.toggleAuto(3);
        activity.showSettingsPopup();
    }
}
