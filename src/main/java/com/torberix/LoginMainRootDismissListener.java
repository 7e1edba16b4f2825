/*
 * Applies the storage root choice whenever its dialog closes, however the dialog was dismissed.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginMainRootDismissListener
    implements DialogInterface.OnDismissListener
{

    LoginMainRootDismissListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.applyRootSelection();
    }

    final LoginMainActivity activity;
}
