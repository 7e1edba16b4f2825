/*
 * Runs LoginMainActivity's toolbar action on each tap of its view.
 */
package com.torberix;

import android.view.View;

class LoginMainHomeClickListener
    implements View.OnClickListener
{

    LoginMainHomeClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.doToolbarAction();
    }

    final LoginMainActivity activity;
}
