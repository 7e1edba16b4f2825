/*
 * Removes a search key row when its delete button is clicked, using the row index stored in the
 * button's tag.
 */
package com.torberix.download;

import android.view.View;

class DeleteClickListener implements View.OnClickListener
{
	final SearchKeyAdapter owner;
	
	DeleteClickListener(SearchKeyAdapter owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onClick(View v)
    {
    	// The tag is the Integer set in getView, read back through its string form.
    	int position = Integer.parseInt(v.getTag().toString());
		this.owner.removeAt(position);
    }
}
