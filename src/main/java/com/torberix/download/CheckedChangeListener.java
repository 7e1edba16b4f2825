/*
 * Writes each change of the check box into the owning dialog's downloadAll field, so the field
 * always holds the last reported state.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final BookDetailDialog owner;
	
	CheckedChangeListener(BookDetailDialog dialog)
	{
		this.owner = dialog;
	}
	
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	this.owner.downloadAll = isChecked;
    }
}
