/*
 * Finishes RemoveActivity on a tap without deleting anything.
 */
package com.torberix;

import android.view.View;

class RemoveCancelListener
    implements View.OnClickListener
{

    RemoveCancelListener(RemoveActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final RemoveActivity activity;
}
