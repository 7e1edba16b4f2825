/*
 * Button handler that lowers the reader preference's seek bar by stepSize from its current
 * progress. SeekBar clamps results below zero, and any exception is swallowed.
 */
package com.torberix.config;

import android.view.View;

class ReaderSeekBarDecrementListener implements View.OnClickListener {
	final ReaderSeekBarPreference preference;

	ReaderSeekBarDecrementListener(ReaderSeekBarPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		try {
			int progress = this.preference.seekBar.getProgress()
					- this.preference.stepSize;

			this.preference.seekBar.setProgress(progress);

		} catch (Exception ex) {

		}
	}
}
