/*
 * Closes a showing popup, then reads the clicked view's tag as text and passes it to
 * changePageMode, so every view using this listener needs a non-null tag.
 */
package com.torberix.vipimage;

import android.view.View;

class PageModeClickListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	PageModeClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		if (this.activity.pop != null && this.activity.pop.isShowing() == true) 
		{
			this.activity.istunning = true;
			this.activity.doPopDismiss();
		}
		
		String tagText = v.getTag().toString();
		this.activity.changePageMode(tagText);
	}
}
