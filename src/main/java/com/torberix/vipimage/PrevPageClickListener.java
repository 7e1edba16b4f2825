/*
 * Forwards a click to openPrevPage(false), the call the menu's previous-page entry makes, but
 * without the flag resets done there.
 */
package com.torberix.vipimage;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	PrevPageClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{	
		this.activity.openPrevPage(false);
	}
}
