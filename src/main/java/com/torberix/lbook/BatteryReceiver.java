/*
 * Stores the battery broadcast's level as a percent string on the reading activity, redrawing the
 * header only once its book view exists.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Puts the battery level, as a percent, into the page header.
 */
class BatteryReceiver extends BroadcastReceiver {
	final TxtBookActivity activity;

	BatteryReceiver(TxtBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer math truncates: level 45 of scale 200 gives 22%; a scale of zero or less shows
		// the raw level.
		activity.batInfo = (scale > 0 ? level * 100 / scale : level) + "%";
		if (activity.bookView != null)
			activity.setBatinfoNow();
	}
}
