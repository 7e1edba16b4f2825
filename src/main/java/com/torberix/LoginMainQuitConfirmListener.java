/*
 * Leaves the app through exitActivity without dismissing the dialog first, the same call a second
 * Back press makes.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginMainQuitConfirmListener
    implements DialogInterface.OnClickListener
{

    LoginMainQuitConfirmListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.exitActivity();
    }

    final LoginMainActivity activity;
}
