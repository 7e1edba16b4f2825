/*
 * Umeng online-config callback that reruns LoginMainActivity's remote rule check on each delivery;
 * the received JSON itself is not read here.
 */
package com.torberix;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

class LoginMainOnlineConfigListener
    implements UmengOnlineConfigureListener
{

    LoginMainOnlineConfigListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Fresh online parameters may carry a newer rule version.
     */
    public void onDataReceived(JSONObject data)
    {
        activity.checkRemoteRules();
    }

    final LoginMainActivity activity;
}
