package com.torberix;

import android.view.View;

/**
 * Saves which books take part in the batch update and closes the screen.
 */
class ConfigActionClickListener
    implements View.OnClickListener
{

    ConfigActionClickListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.applySiteStates();
        activity.finish();
    }

    final ConfigUpdateActivity activity;
}
