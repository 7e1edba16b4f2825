package com.torberix;

import android.view.View;

import com.torberix.config.BookManagerHandler;

/**
 * After a confirmation the chosen book folders are deleted.
 */
class RemoveConfirmListener
    implements View.OnClickListener
{

    RemoveConfirmListener(RemoveActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        new BookManagerHandler(activity, activity.siteList).showConfirmDialog();
    }

    final RemoveActivity activity;
}
