/*
 * Media-button intents still reach the activity's key handling through the superclass; only
 * headset plug changes are handled here.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.content.Intent;

/**
 * Media buttons as ReadBroadcastReceiver; pulling the headset out stops reading aloud.
 */
class HeadsetReceiver extends ReadBroadcastReceiver {

	HeadsetReceiver(VipImageActivity activity) {
		super(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// A state extra of 0 means unplugged, and only a running auto move of type 3 is
			// stopped.
			if (intent.getIntExtra("state", 0) == 0 && AppSettings.isAutoMove
					&& AppSettings.autoMoveType == 3) {
				activity.stopautomove();
			}
		} else {
			super.onReceive(context, intent);
		}
	}
}
