/*
 * Click handler that forwards the tap to LoginMainActivity.openTopInfo and ignores which view was
 * clicked.
 */
package com.torberix;

import android.view.View;

class LoginMainFourthActionListener
    implements View.OnClickListener
{

    LoginMainFourthActionListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.openTopInfo();
    }

    final LoginMainActivity activity;
}
