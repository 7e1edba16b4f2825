/*
 * On click, sets the activity's button mode to 3 and then calls changeLandeMode, in that order.
 */
package com.torberix.vipimage;

import android.view.View;

class LandscapeModeClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	LandscapeModeClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.setButtonMode(3);
		
		this.activity.changeLandeMode();
	}
}
