/*
 * Dialog dismiss listener that recycles sdbmp and clears the field. The null and isRecycled checks
 * make any repeated dismiss do nothing.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class RecycleBitmapDismissListener implements android.content.DialogInterface.OnDismissListener {
    final VipImageActivity activity;
    
	RecycleBitmapDismissListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (activity.sdbmp != null && !activity.sdbmp.isRecycled()) {
			activity.sdbmp.recycle();
			activity.sdbmp = null;
		}
	}
}
