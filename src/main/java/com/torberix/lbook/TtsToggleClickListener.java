/*
 * On each click, calls autoPageIfEnabled and then dismisses the settings popup, the same first two
 * steps as TtsSettingsClickListener.
 */
package com.torberix.lbook;

import android.view.View;

class TtsToggleClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TtsToggleClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoPageIfEnabled();
        activity.settingsPopup.dismiss();
    }
}
