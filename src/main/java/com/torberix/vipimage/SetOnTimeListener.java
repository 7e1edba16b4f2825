package com.torberix.vipimage;

import android.widget.CompoundButton;

/**
 * The sleep-timer check box enables the minutes seek bar and its label.
 */
class SetOnTimeListener implements CompoundButton.OnCheckedChangeListener {
	final SpeechSettingsDialog dialog;

	SetOnTimeListener(SpeechSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.setOnTime = isChecked;
		dialog.timeSeekBar.setEnabled(isChecked);
		dialog.timeLabel.setEnabled(isChecked);
	}
}
