/*
 * Closes the activity's popup if it is showing, setting istunning before the dismissal. It then
 * opens the reading settings through openReadConfig.
 */
package com.torberix.vipimage;

import android.view.View;

class ReadConfigClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	ReadConfigClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
		{
			this.activity.istunning = true;
			this.activity.doPopDismiss();
		}
		
		this.activity.openReadConfig();
	}
}
