/*
 * Passes the light seek bar's progress minus one to setLight on each click, without clamping;
 * progress 0 gives setLight(-1).
 */
package com.torberix.lbook;

import android.view.View;

class PrevProgressClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    PrevProgressClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setLight(activity.lightSeekBar.getProgress() - 1);
    }
}
