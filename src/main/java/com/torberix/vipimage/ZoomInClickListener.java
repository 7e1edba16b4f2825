/*
 * Forwards a click to the activity's doZoomIn, the same call the menu's zoom-in entry makes.
 */
package com.torberix.vipimage;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	ZoomInClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.doZoomIn();
	}
}
