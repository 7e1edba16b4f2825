/*
 * Cancels the AlertDialog it was built with when the view is clicked, which also runs that
 * dialog's cancel listener if one is set.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener2 implements View.OnClickListener
{
	final BookDetailDialog owner;
	final AlertDialog alertDialog;
	
	CancelDialogListener2(BookDetailDialog dialog, AlertDialog alertDialog)
	{
		this.owner = dialog;
		this.alertDialog = alertDialog;
	}
	
    @Override
    public void onClick(View v)
    {
        this.alertDialog.cancel();
    }
}
