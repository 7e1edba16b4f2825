/*
 * Closes the owning book detail dialog whenever the attached view is clicked.
 */
package com.torberix.download;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener
{
	final BookDetailDialog owner;
	
	DismissClickListener2(BookDetailDialog dialog)
	{
		this.owner = dialog;
	}
	
    @Override
    public void onClick(View arg0)
    {
        this.owner.dismiss();
        return;
    }
}
