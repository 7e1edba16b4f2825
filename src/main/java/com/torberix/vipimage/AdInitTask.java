package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

/**
 * Reads the online ad flag off the main thread, then sends message 11 so the activity shows or
 * hides the ad space. Holds the activity only weakly.
 */
class AdInitTask implements Runnable {
	private WeakReference activityRef;

	AdInitTask(VipImageActivity target) {
		activityRef = new WeakReference(target);
	}

	public void run() {
		try {
			VipImageActivity target = (VipImageActivity) activityRef.get();
			if (target != null) {
				AppSettings.loadWapFlag(target.getApplicationContext());
				target.sendMsg(11, "");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
