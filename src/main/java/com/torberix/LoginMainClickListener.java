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
     * Checks the books for new chapters when clicked.
     */
    public void onClick(View v)
    {
        activity.checkStorageAndUpdate();
    }

    final LoginMainActivity activity;
}
