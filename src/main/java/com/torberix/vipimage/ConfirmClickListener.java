package com.torberix.vipimage;

import android.view.View;

/**
 * Confirms the speech settings and closes with mode 3 (read aloud).
 */
class ConfirmClickListener implements View.OnClickListener {
	final SpeechSettingsDialog dialog;

	ConfirmClickListener(SpeechSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.closeWithResult(3);
	}
}
