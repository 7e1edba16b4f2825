/*
 * Receives messages whose Bundle holds an int "msgid" and a string "msg". Id 0 makes
 * ConfigUpdateActivity show its site list, and every other id is ignored.
 */
package com.torberix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ConfigUpdateMessageHandler extends Handler
{

    ConfigUpdateMessageHandler(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        Bundle b = msg.getData();
        // getInt returns 0 when "msgid" is absent, so a message without it also triggers showList.
        int msgid = b.getInt("msgid");
        String data = b.getString("msg");
        switch(msgid)
        {
        case 0:
            activity.showList();
            break;
        }
    }

    final ConfigUpdateActivity activity;
}
