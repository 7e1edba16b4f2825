/*
 * Logs the cmd extra of each broadcast it receives (-1 when the extra is absent) and stops that
 * ordered broadcast from reaching further receivers.
 */
package com.torberix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收系统广播的耳机按键
 *
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int cmd = intent.getIntExtra("cmd", -1);
		com.torberix.util.Logger.logWithTag("yywview", "onReceive  media: " + cmd);
		abortBroadcast(); // 终止广播以免被别人收到
	}
}
