/*
 * When a dialog closes, resumes automatic movement only if it is not already running and a nonzero
 * type is set: type 3 goes to checkTtsData, any other type goes to doAutoScroll.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DismissHandler implements DialogInterface.OnDismissListener
{
	final VipImageActivity activity;
	
	DismissHandler(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{	
		if (AppSettings.isAutoMove) {
			return;
		}
		
		if (0 == AppSettings.autoMoveType) {
			return;
		}
		
		if (3 == AppSettings.autoMoveType) {
			this.activity.checkTtsData();
		} else {
			this.activity.doAutoScroll(AppSettings.autoMoveType);
		}
	}
}
