/*
 * Click handler that has ConfigUpdateActivity refresh its site list through refreshSiteList.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateStartListener
    implements View.OnClickListener
{

    ConfigUpdateStartListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.refreshSiteList();
    }

    final ConfigUpdateActivity activity;
}
