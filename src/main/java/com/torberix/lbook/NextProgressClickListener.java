/*
 * Passes the light seek bar's progress plus one to setLight on each click, without clamping;
 * progress 10 gives setLight(11).
 */
package com.torberix.lbook;

import android.view.View;

class NextProgressClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    NextProgressClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setLight(activity.lightSeekBar.getProgress() + 1);
    }
}
