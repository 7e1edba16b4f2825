/*
 * Loads the sites, then posts msgid 0, so CleanHandler shows the list only after loading ends.
 */
package com.torberix;

class CleanLoadRunnable
    implements Runnable
{

    CleanLoadRunnable(CleanActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.loadSites();
        activity.postMessage(0, "");
    }

    final CleanActivity activity;
}
