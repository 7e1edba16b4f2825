/*
 * Dismisses the search key popup window when its content view is clicked.
 */
package com.torberix.download;

import android.view.View;

class PopupDismissListener implements View.OnClickListener
{
	final SearchKeyPopup owner;
	
	PopupDismissListener(SearchKeyPopup owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onClick(View v)
    {
    	this.owner.popup.dismiss();
    }
}
