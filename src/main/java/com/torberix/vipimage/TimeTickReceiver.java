/*
 * The intent's action is not checked, so any broadcast it receives posts message 444, the same
 * footer redraw the battery receiver sends.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Each minute tick redraws the footer clock (message 444).
 */
class TimeTickReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	TimeTickReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.sendMsg(444, "");
	}
}
