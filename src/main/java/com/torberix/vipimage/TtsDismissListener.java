/*
 * When the TTS control popup closes, this calls stopautomove unless ttsControl.keepSpeaking is
 * true, in which case it does nothing.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class TtsDismissListener implements PopupWindow.OnDismissListener {
    final VipImageActivity activity;
    
	TtsDismissListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (!activity.ttsControl.keepSpeaking) {
			activity.stopautomove();
		}
	}
}
