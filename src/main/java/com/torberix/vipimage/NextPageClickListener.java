/*
 * Forwards a click to openNextPage, skipping the popup dismissal and flag resets done by the menu
 * path.
 */
package com.torberix.vipimage;

import android.view.View;

class NextPageClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	NextPageClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.openNextPage();
	}
}
