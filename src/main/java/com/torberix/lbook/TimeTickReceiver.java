package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the page header each minute so its clock stays current.
 */
class TimeTickReceiver extends BroadcastReceiver {
	final TxtBookActivity activity;

	TimeTickReceiver(TxtBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.sendMessage(444, "");
	}
}
