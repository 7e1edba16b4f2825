/*
 * Closes the book detail dialog when Back is pressed and leaves every other key unhandled.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
	final BookDetailDialog owner;
	
	BackKeyListener(BookDetailDialog dialog)
	{
		this.owner = dialog;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.owner.dismiss();
            // Returning true consumes Back, so the dialog's own default Back handling does not run
            // as well.
            return true;
        }
        else return false;
    }
}
