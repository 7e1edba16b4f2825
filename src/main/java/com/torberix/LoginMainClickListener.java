package com.torberix;

import android.view.View;

class LoginMainClickListener
    implements View.OnClickListener
{

    LoginMainClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Refreshes the page state when clicked.
     */
    public void onClick(View v)
    {
        activity.refreshPageState();
    }

    final LoginMainActivity activity;
}
