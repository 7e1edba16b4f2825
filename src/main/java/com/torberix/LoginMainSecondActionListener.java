/*
 * Click handler that forwards the tap to LoginMainActivity.handleBackAction and ignores which view
 * was clicked.
 */
package com.torberix;

import android.view.View;

class LoginMainSecondActionListener
    implements View.OnClickListener
{

    LoginMainSecondActionListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.handleBackAction();
    }

    final LoginMainActivity activity;
}
