/*
 * Broadcast receiver that keeps the shared AppSettings.isScreenOff flag current. A screen-off
 * broadcast sets the flag, while screen-on and user-present broadcasts clear it; any other action
 * leaves it unchanged. The action of the latest intent is also kept in a field.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberix.vipimage.AppSettings;

/**
 * isScreenOff is true only while the screen is off.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final TxtBookActivity activity;

	private String action = null;

	ScreenStateReceiver(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {

			AppSettings.isScreenOff=false;

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			AppSettings.isScreenOff=true;

		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {

			AppSettings.isScreenOff=false;
		}
	}

}
