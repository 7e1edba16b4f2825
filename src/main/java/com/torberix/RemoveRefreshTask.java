/*
 * Loads the site list, then posts msgid 0 so that RemoveHandler shows it afterwards.
 */
package com.torberix;

class RemoveRefreshTask
    implements Runnable
{

    RemoveRefreshTask(RemoveActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.loadSiteList();
        activity.postMessage(0, "");
    }

    final RemoveActivity activity;
}
