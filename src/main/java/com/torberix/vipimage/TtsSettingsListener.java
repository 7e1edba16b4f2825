/*
 * Click handler that stops auto move, dismisses ttsControl, then starts the system TTS settings
 * screen with the com.android.settings.TTS_SETTINGS action.
 */
package com.torberix.vipimage;

import android.content.Intent;
import android.view.View;

class TtsSettingsListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	TtsSettingsListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.stopautomove();
		activity.ttsControl.dismiss();
		activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
	}
}
