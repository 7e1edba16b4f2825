/*
 * Click handler that calls the static LoginMainActivity.refreshPageUrl with its activity and an
 * empty string.
 */
package com.torberix;

import android.view.View;

class LoginMainSubmitClickListener
    implements View.OnClickListener
{

    LoginMainSubmitClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        LoginMainActivity.refreshPageUrl(activity, "");
    }

    final LoginMainActivity activity;
}
