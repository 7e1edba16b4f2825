/*
 * Click handler that calls stopautomove and then dismisses ttsControl, the same first two steps as
 * TtsSettingsListener.
 */
package com.torberix.vipimage;

import android.view.View;

class TtsStopListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	TtsStopListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.stopautomove();
		activity.ttsControl.dismiss();
	}
}
