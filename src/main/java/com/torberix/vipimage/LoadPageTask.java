/*
 * Runnable that calls loadPage on the activity if it is still reachable, then posts message 9.
 * MessageHandler handles 9 by dismissing mydialog and calling setBookView.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


import java.lang.ref.WeakReference;

class LoadPageTask implements Runnable {
	/** Weak reference to the owning activity. */
	private WeakReference activityRef;
	
	public LoadPageTask(VipImageActivity activity) {
		this.activityRef = new WeakReference(activity);
	}
	
	@Override
	public void run() {
		try {
			VipImageActivity activity = (VipImageActivity) activityRef.get();
			if (activity != null) {
				// The inner catch lets message 9 be posted even when loadPage throws, so the
				// dialog is still dismissed.
				try {
					activity.loadPage();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				activity.sendMsg(9, "");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
