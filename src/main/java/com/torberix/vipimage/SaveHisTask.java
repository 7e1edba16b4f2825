package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


import java.lang.ref.WeakReference;

class SaveHisTask implements Runnable {
	/** Weak reference to the owning activity. */
	private WeakReference activityRef;

	public SaveHisTask(VipImageActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void run() {
		try {
			VipImageActivity activity = (VipImageActivity) activityRef.get();
			// Skips the save if the activity has already been collected.
			if (activity != null) {
				activity.saveHis();
			}
		} catch (Exception e) {
			// An exception thrown while logging is logged again instead of leaving run.
			try {
				ThrowableExtension.printStackTrace(e);
			} catch (Exception e2) {
				ThrowableExtension.printStackTrace(e2);
			}

		}
	}
}
