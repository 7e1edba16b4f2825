/*
 * Passes message code 0 to its TopInfoFragement's refreshList and ignores every other code. The
 * fragment is held weakly, so once it is collected, messages are dropped.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TopInfoHandler extends Handler {
    WeakReference fragmentRef;

    TopInfoHandler(TopInfoFragement topInfFragement) {
        fragmentRef = new WeakReference(topInfFragement);
    }

    @Override
    public void handleMessage(Message msg) {
        TopInfoFragement topInfFragement = (TopInfoFragement) fragmentRef.get();
        if (topInfFragement == null) {
            return;
        }

        switch (msg.what) {
            case 0:
                topInfFragement.refreshList();
                break;
        }
    }
}
