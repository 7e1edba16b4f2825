/*
 * Dismisses the search key popup when a finger first touches its content view.
 */
package com.torberix.download;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener
{
	final SearchKeyPopup owner;
	
	PopupTouchListener(SearchKeyPopup owner)
	{
		this.owner = owner;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	this.owner.popup.dismiss();
        }
        // Returning true for every event consumes it, so the view's own click handling never sees
        // these touches.
        return true;
    }
}
