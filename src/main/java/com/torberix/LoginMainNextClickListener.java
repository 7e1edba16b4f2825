/*
 * Refreshes the current page of LoginMainActivity on each tap of its view.
 */
package com.torberix;

import android.view.View;

class LoginMainNextClickListener
    implements View.OnClickListener
{

    LoginMainNextClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.refreshCurrentPage();
    }

    final LoginMainActivity activity;
}
