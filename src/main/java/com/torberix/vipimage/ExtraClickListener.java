package com.torberix.vipimage;

import android.view.View;

/**
 * Closes the speech dialog with mode 1, timed auto scroll instead of reading aloud.
 */
class ExtraClickListener implements View.OnClickListener {
	final SpeechSettingsDialog dialog;

	ExtraClickListener(SpeechSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.closeWithResult(1);
	}
}
