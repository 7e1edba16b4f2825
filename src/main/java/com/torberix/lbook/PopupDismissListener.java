/*
 * When the popup closes, calls autoPageIfEnabled unless the settings popup's keepSpeaking flag is
 * set.
 */
package com.torberix.lbook;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final TxtBookActivity activity;

    PopupDismissListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (!activity.settingsPopup.keepSpeaking)
            activity.autoPageIfEnabled();
    }
}
