/*
 * Seek bar listener that forwards only user-made progress changes to setContSeekbarChanged. Touch
 * start and stop do nothing.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

class ContSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VipImageActivity activity;
    
	ContSeekBarListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from code arrive with fromUser false and are skipped here.
		if (fromUser) {
			activity.setContSeekbarChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
