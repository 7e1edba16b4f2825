package com.torberix.vipimage;

import com.b.a.a.a.a.a.a_2;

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
			// An exception thrown from a_2.a(e) is handed to a_2.a again instead of leaving run.
			try {
				a_2.a(e);
			} catch (Exception e2) {
				a_2.a(e2);
			}

		}
	}
}
