/*
 * Click handler that calls checkStorageAndUpdate on LoginMainActivity, the same action
 * LoginMainClickListener performs.
 */
package com.torberix;

import android.view.View;

class LoginMainFirstActionListener
    implements View.OnClickListener
{

    LoginMainFirstActionListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.checkStorageAndUpdate();
    }

    final LoginMainActivity activity;
}
