/*
 * Click handler that forwards the tap to LoginMainActivity.openTxtExplorer and ignores which view
 * was clicked.
 */
package com.torberix;

import android.view.View;

class LoginMainThirdActionListener
    implements View.OnClickListener
{

    LoginMainThirdActionListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.openTxtExplorer();
    }

    final LoginMainActivity activity;
}
