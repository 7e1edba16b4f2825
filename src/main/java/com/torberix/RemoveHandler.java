/*
 * Shows RemoveActivity's site list once RemoveRefreshTask posts msgid 0; it runs on the Looper of
 * the creating thread.
 */
package com.torberix;

import android.os.Handler;
import android.os.Message;

class RemoveHandler extends Handler
{

    RemoveHandler(RemoveActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Only msgid 0, the list being loaded, is handled.
     */
    public void handleMessage(Message msg)
    {
        if(msg.getData().getInt("msgid") == 0)
            activity.showList();
    }

    final RemoveActivity activity;
}
