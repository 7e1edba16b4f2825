/*
 * Forwards a click to the activity's deleteAd method and ignores the clicked view.
 */
package com.torberix.vipimage;

import android.view.View;

class DeleteAdClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	DeleteAdClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.deleteAd();
	}
}
