/*
 * Calls navigatePage on LoginMainActivity for each tap of its view.
 */
package com.torberix;

import android.view.View;

class LoginMainPrevClickListener
    implements View.OnClickListener
{

    LoginMainPrevClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.navigatePage();
    }

    final LoginMainActivity activity;
}
