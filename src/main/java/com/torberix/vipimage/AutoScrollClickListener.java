/*
 * Handles a click on the auto-scroll control. It sets button mode 2 and closes a showing popup,
 * setting istunning first. When auto-move is off it sets autoMoveType to 3 and calls checkTtsData;
 * otherwise it calls doAutoScroll with the current type.
 */
package com.torberix.vipimage;

import android.view.View;

class AutoScrollClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	AutoScrollClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.setButtonMode(2);
        
		if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
		{
			this.activity.istunning = true;
			this.activity.doPopDismiss();
		}
	
        if (AppSettings.isAutoMove == false) {
        	AppSettings.autoMoveType = 3;
        	this.activity.checkTtsData();
        } else {
        	this.activity.doAutoScroll(AppSettings.autoMoveType);
        }
	}
}
