/*
 * Passes the db seek bar's progress minus one to setDbValue on each click, without clamping;
 * progress 0 gives setDbValue(-1).
 */
package com.torberix.lbook;

import android.view.View;

class SecondPrevProgressClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    SecondPrevProgressClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDbValue(activity.dbSeekBar.getProgress() - 1);
    }
}
