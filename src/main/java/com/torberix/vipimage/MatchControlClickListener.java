/*
 * Closes the activity's popup if it is showing, setting istunning before the dismissal. It then
 * opens the match control through showMatchControl.
 */
package com.torberix.vipimage;

import android.view.View;

class MatchControlClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	MatchControlClickListener(VipImageActivity activity)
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
	
		this.activity.showMatchControl();
	}
}
