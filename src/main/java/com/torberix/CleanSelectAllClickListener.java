package com.torberix;

import android.view.View;

/**
 * Button ac of layout v, the close button, as in RemoveActivity.
 */
class CleanSelectAllClickListener
    implements View.OnClickListener
{

    CleanSelectAllClickListener(CleanActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final CleanActivity activity;
}
