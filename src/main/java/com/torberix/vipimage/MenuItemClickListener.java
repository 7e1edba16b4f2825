/*
 * Handles a tap on a menu entry by comparing the entry's title with resource strings and running
 * the matching activity action: zooming, sharing, turning pages, auto-scroll control, saving,
 * progress display or exit. Most branches first dismiss a showing popup, setting istunning before
 * doPopDismiss. Only the first matching branch runs, and a title that matches none of the strings
 * does nothing.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.MenuItem2;
import com.aareades.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final VipImageActivity activity;
	
	MenuItemClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{	
		// The adapter's items must be MenuItem2 instances, or this cast fails.
		MenuItem2 li = (MenuItem2) parent.getItemAtPosition(position);
		String text = li.title;
		
		// Entries are matched by their displayed title rather than their position, so reordering
		// the menu does not change what each entry does.
		if (AareadApp.getResourceText(R.string.ql).equals(text) == true) 
		{
			this.activity.doZoomOut();
		} 
		else if (AareadApp.getResourceText(R.string.qj).equals(text) == true) 
		{
			this.activity.doZoomIn();
		}
		else if (AareadApp.getResourceText(R.string.qw).equals(text) == true) 
		{
			if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
			
			this.activity.showShareBox();
		}
        else if (AareadApp.getResourceText(R.string.qs).equals(text) == true) 
        {
        	if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
        	
			// Before turning back, commview's next-page flags and txtview's previous load are
			// reset, each only when that view exists.
			if (this.activity.commview != null) {
				this.activity.commview.resetNextFlags();
			}
			
			if (this.activity.txtview != null) {
				this.activity.txtview.cleanPrevLoad();
			}
			
			this.activity.openPrevPage(false);
			
        } 
        else if (AareadApp.getResourceText(R.string.qq).equals(text) == true) 
        {
        	if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
        	
			// Same resets as the previous-page branch, followed by openNextPage.
			if (this.activity.commview != null) {
				this.activity.commview.resetNextFlags();
			}
        	
			if (this.activity.txtview != null) {
				this.activity.txtview.cleanPrevLoad();
			}
			
			this.activity.openNextPage();
        } 
        else if (AareadApp.getResourceText(R.string.qr).equals(text) == true) 
        {
        	if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
        	
        	// Both auto-scroll entries behave the same way: when not moving, the autocontrol panel
        	// is shown; otherwise doAutoScroll receives the current type.
        	if (!AppSettings.isAutoMove) {
        		this.activity.autocontrol.show();
        	} else {
        		this.activity.doAutoScroll(AppSettings.autoMoveType);
        	}
            
       	} else if (AareadApp.getResourceText(R.string.qy).equals(text) == true) 
       	{
       		if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
       		
       		if (!AppSettings.isAutoMove) {
       			this.activity.autocontrol.show();
       		} else {
       			this.activity.doAutoScroll(AppSettings.autoMoveType);
       		}
            
       	} else if (AareadApp.getResourceText(R.string.qm).equals(text) == true) 
	    {
       		this.activity.savefav();
	    } else if (AareadApp.getResourceText(R.string.qt).equals(text) == true) 
	    {
	    	// This branch leaves the popup open. A running auto-scroll gets doAutoScroll first,
	    	// and then the progress layout is shown with false.
	    	if (AppSettings.isAutoMove == true) {
       			this.activity.doAutoScroll(AppSettings.autoMoveType);
       		}
	    	
       		this.activity.showLayoutProgress(false);
        } 
	    else if (AareadApp.getResourceText(R.string.qk).equals(text) == true) 
        {
        	if (this.activity.pop != null && this.activity.pop.isShowing() == true) 
        	{
        		this.activity.istunning = true;
        		this.activity.doPopDismiss();
        	}
        	
        	// The two exit entries differ only in the flag passed to doExit.
        	this.activity.doExit(true);
        } 
        else if (AareadApp.getResourceText(R.string.qp).equals(text) == true) 
        {
        	if(this.activity.pop != null && this.activity.pop.isShowing() == true) 
			{
				this.activity.istunning = true;
				this.activity.doPopDismiss();
			}
        	
			this.activity.doExit(false);
        }
	}
}
