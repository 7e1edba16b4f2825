/*
 * Forwards a seek bar's position to setDbValue only when the user moved it. Programmatic changes
 * report fromUser false and are skipped, and touch start and stop do nothing.
 */
package com.torberix.lbook;

import android.widget.SeekBar;

class SecondProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TxtBookActivity activity;

    SecondProgressSeekBarListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.setDbValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
