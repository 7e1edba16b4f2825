/*
 * Click handler that forwards the tap to LoginMainActivity.refreshMainView and ignores the clicked
 * view.
 */
package com.torberix;

import android.view.View;

class LoginMainRefreshClickListener
    implements View.OnClickListener
{

    LoginMainRefreshClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View arg0)
    {
        activity.refreshMainView();
    }

    final LoginMainActivity activity;
}
