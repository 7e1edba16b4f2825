/*
 * Passes the db seek bar's progress plus one to setDbValue on each click, without clamping;
 * progress 5 gives setDbValue(6).
 */
package com.torberix.lbook;

import android.view.View;

class SecondNextProgressClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SecondNextProgressClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDbValue(activity.dbSeekBar.getProgress() + 1);
    }
}
