/*
 * Toggles the page panel after setting button mode 1. It first hides the button panel if it is
 * visible, then flips layout_page between VISIBLE and GONE, mirroring ButtonLayoutToggleListener.
 */
package com.torberix.vipimage;

import android.view.View;

class PageLayoutToggleListener implements View.OnClickListener
{
	final VipImageActivity activity;
	
	PageLayoutToggleListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.setButtonMode(1);
		
        if (this.activity.layout_button.getVisibility() == View.VISIBLE) {
            this.activity.layout_button.setVisibility(View.GONE);
        }
        
        if (this.activity.layout_page.getVisibility() == View.VISIBLE) {
            this.activity.layout_page.setVisibility(View.GONE);
        } else {
            this.activity.layout_page.setVisibility(View.VISIBLE);
        }
	}
}
