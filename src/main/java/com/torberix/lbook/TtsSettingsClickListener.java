/*
 * On each click, calls autoPageIfEnabled and dismisses the settings popup. It then starts the
 * system text-to-speech settings screen through the action string
 * com.android.settings.TTS_SETTINGS.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.view.View;

class TtsSettingsClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    TtsSettingsClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoPageIfEnabled();
        activity.settingsPopup.dismiss();
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        activity.startActivity(intent);
    }
}
