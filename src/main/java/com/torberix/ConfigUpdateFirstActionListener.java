/*
 * Click handler that calls startSelectedDownloads on ConfigUpdateActivity, whereas
 * ConfigUpdateSecondActionListener calls startSelectedDownloadsPlain.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateFirstActionListener
    implements View.OnClickListener
{

    ConfigUpdateFirstActionListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.startSelectedDownloads();
    }

    final ConfigUpdateActivity activity;
}
