/*
 * On each settings-change callback, calls the activity's autoPageIfEnabled and then startSpeaking,
 * in that order.
 */
package com.torberix.lbook;

import com.torberix.vipimage.SettingsListener;

class PlayCompleteListener implements SettingsListener {
    final TxtBookActivity activity;

    PlayCompleteListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingsChanged() {
        activity.autoPageIfEnabled();
        activity.startSpeaking();
    }
}
