/*
 * Runnable that loads the sites and then posts message id 0, the id ConfigUpdateMessageHandler
 * answers with showList, so the list is shown only after loading.
 */
package com.torberix;

class ConfigUpdateRefreshTask
    implements Runnable
{

    ConfigUpdateRefreshTask(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.loadSites();
        activity.postMessage(0, "");
    }

    final ConfigUpdateActivity activity;
}
