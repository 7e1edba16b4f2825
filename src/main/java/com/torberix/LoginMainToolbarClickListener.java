/*
 * Calls LoginMainActivity.toggleToolbar on each tap of its view; the listener keeps no state.
 */
package com.torberix;

import android.view.View;

class LoginMainToolbarClickListener
    implements View.OnClickListener
{

    LoginMainToolbarClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.toggleToolbar();
    }

    final LoginMainActivity activity;
}
