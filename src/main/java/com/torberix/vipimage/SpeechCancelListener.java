package com.torberix.vipimage;

import android.view.View;

/**
 * Closes the speech dialog with mode 0, so nothing starts.
 */
class SpeechCancelListener implements View.OnClickListener {
	final SpeechSettingsDialog dialog;

	SpeechCancelListener(SpeechSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.closeWithResult(0);
	}
}
