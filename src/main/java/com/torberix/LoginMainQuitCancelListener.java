/*
 * Closes the quit dialog without calling exitActivity, unlike LoginMainQuitConfirmListener.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginMainQuitCancelListener
    implements DialogInterface.OnClickListener
{

    LoginMainQuitCancelListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final LoginMainActivity activity;
}
