/*
 * Closes the message dialog that LoginHandler shows for msgid -9; nothing else follows.
 */
package com.torberix;

import android.content.DialogInterface;

class LoginMainOkClickListener
    implements DialogInterface.OnClickListener
{

    LoginMainOkClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final LoginMainActivity activity;
}
