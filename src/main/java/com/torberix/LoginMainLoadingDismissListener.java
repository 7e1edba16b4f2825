package com.torberix;

import android.content.DialogInterface;
import android.view.View;

class LoginMainLoadingDismissListener
    implements DialogInterface.OnDismissListener
{

    LoginMainLoadingDismissListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * While books are still being checked, closing the dialog shows the bottom bar again.
     */
    public void onDismiss(DialogInterface dialog)
    {
        if(!activity.loaded && activity.bottomBar.getVisibility() != View.VISIBLE)
            activity.bottomBar.setVisibility(View.VISIBLE);
    }

    final LoginMainActivity activity;
}
