/*
 * Click handler that calls startSelectedDownloadsPlain on ConfigUpdateActivity, whereas
 * ConfigUpdateFirstActionListener calls startSelectedDownloads.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateSecondActionListener
    implements View.OnClickListener
{

    ConfigUpdateSecondActionListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.startSelectedDownloadsPlain();
    }

    final ConfigUpdateActivity activity;
}
