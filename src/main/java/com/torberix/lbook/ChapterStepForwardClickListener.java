/*
 * On each click, calls the activity's refreshSeek and then jumpSearch with a step of +1, in that
 * order.
 */
package com.torberix.lbook;

import android.view.View;

class ChapterStepForwardClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ChapterStepForwardClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshSeek();
        activity.jumpSearch(1);
    }
}
