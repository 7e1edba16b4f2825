/*
 * Click handler that forwards the tap to LoginMainActivity.openSettings and ignores which view was
 * clicked.
 */
package com.torberix;

import android.view.View;

class LoginMainFifthActionListener
    implements View.OnClickListener
{

    LoginMainFifthActionListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.openSettings();
    }

    final LoginMainActivity activity;
}
