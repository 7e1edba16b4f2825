/*
 * Message handler that holds its activity only through a weak reference and drops messages once
 * that activity is gone; code 0 calls initList, and other codes do nothing.
 */
package com.torberix.toplist;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TopInfoHandler extends Handler {
	WeakReference activityRef;
	
	TopInfoHandler(TopInfoActivity activity) {
		activityRef = new WeakReference(activity);
	}

	public void handleMessage(Message message) {
		TopInfoActivity activity = (TopInfoActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		switch (message.what) {
		case 0:
			activity.initList();
			break;
		}
	}
}
