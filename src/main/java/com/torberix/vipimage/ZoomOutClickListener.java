/*
 * Forwards a click to the activity's doZoomOut, the same call the menu's zoom-out entry makes.
 */
package com.torberix.vipimage;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	ZoomOutClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.doZoomOut();
	}
}
