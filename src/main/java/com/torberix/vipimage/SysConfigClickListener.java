/*
 * Sets button mode 4 and closes a showing popup, setting istunning before the dismissal. It then
 * opens the system settings through openSysConfig, keeping that order.
 */
package com.torberix.vipimage;

import android.view.View;

class SysConfigClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	SysConfigClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.setButtonMode(4);
		
		if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
        {
			this.activity.istunning = true;
			this.activity.doPopDismiss();
        }
		
		this.activity.openSysConfig();
	}
}
