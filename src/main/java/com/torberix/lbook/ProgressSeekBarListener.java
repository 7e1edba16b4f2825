/*
 * Forwards a seek bar's position to setLight only for user changes. Programmatic changes report
 * fromUser false and are skipped, and touch start and stop do nothing.
 */
package com.torberix.lbook;

import android.widget.SeekBar;

class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TxtBookActivity activity;

    ProgressSeekBarListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.setLight(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
