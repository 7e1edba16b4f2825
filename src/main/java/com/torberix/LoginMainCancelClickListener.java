/*
 * Closes the dialog whose button was tapped and starts nothing else in LoginMainActivity.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginMainCancelClickListener
    implements DialogInterface.OnClickListener
{

    LoginMainCancelClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final LoginMainActivity activity;
}
