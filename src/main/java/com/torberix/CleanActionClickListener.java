package com.torberix;

import android.view.View;

import com.torberix.config.ChapterManagerHandler;

/**
 * Frees space: after a confirmation the cached files of the chapters already read are deleted
 * from the chosen books; the books themselves stay.
 */
class CleanActionClickListener
    implements View.OnClickListener
{

    CleanActionClickListener(CleanActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        new ChapterManagerHandler(activity, activity.siteList).showConfirmDialog();
    }

    final CleanActivity activity;
}
