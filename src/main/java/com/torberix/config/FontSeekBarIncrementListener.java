/*
 * Button handler that raises the preference's seek bar by stepSize from its current progress.
 * SeekBar clamps results above its max, and any exception is swallowed.
 */
package com.torberix.config;

import android.view.View;

class FontSeekBarIncrementListener implements View.OnClickListener {
	final FontSeekBarPreference preference;

	FontSeekBarIncrementListener(FontSeekBarPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		try {
			int progress = this.preference.seekBar.getProgress()
					+ this.preference.stepSize;

			this.preference.seekBar.setProgress(progress);

		} catch (Exception ex) {

		}
	}
}
