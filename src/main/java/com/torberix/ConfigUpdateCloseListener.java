/*
 * Click handler that finishes ConfigUpdateActivity at once, with no confirmation and no call to
 * applySiteStates.
 */
package com.torberix;

import android.view.View;

class ConfigUpdateCloseListener
    implements View.OnClickListener
{

    ConfigUpdateCloseListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final ConfigUpdateActivity activity;
}
