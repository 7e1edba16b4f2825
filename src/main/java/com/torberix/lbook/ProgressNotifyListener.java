/*
 * On a search result, sends message 3 and calls jumpSearch(-1). It then sends message 0 with the
 * location between two resource strings, which ReaderMessageHandler shows as a toast.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.aareades.R;

class ProgressNotifyListener implements SearchCallback {
    final TxtBookActivity activity;

    ProgressNotifyListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int location) {
        activity.sendMessage(3, "");
        activity.jumpSearch(-1);
        activity.sendMessage(0, AareadApp.getResourceText(R.string.si) + location + AareadApp.getResourceText(R.string.sj));
    }
}
