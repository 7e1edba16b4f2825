package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Hands a media-button press to the activity's key handling, which turns pages when wire keys
 * are on.
 */
class ReadBroadcastReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	ReadBroadcastReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				activity.onKeyDown(event.getKeyCode(), event);
			}
		}
	}
}
