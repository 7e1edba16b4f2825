package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Puts the battery level into the activity's batstatus and asks for the footer to be redrawn
 * (message 444).
 */
class BatteryInfoReceiver extends BroadcastReceiver {
	final VipImageActivity activity;

	BatteryInfoReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		activity.batstatus.setLength(0);
		activity.batstatus.append(scale > 0 ? level * 100 / scale : level).append('%');
		activity.sendMsg(444, "");
	}
}
