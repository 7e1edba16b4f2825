/*
 * Key listener for LoginMainActivity's exit dialog.
 */
package com.torberix;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginMainKeyListener
    implements DialogInterface.OnKeyListener
{

    LoginMainKeyListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The first Back showed the exit dialog; a second one closes the app.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the first down event of Back counts, so key-up and auto-repeat do nothing;
        // returning false for other keys leaves them to the dialog's default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            dialog.dismiss();
            activity.exitActivity();
            return true;
        }
        return false;
    }

    final LoginMainActivity activity;
}
