package com.torberix;

import android.view.View;

import com.compat.runtime.throwable.stack.trace.util.ErrorLogger;

class LoginMainDialogClickListener
    implements View.OnClickListener
{

    LoginMainDialogClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the loading dialog and hides the bottom bar if it is visible (0 VISIBLE, 8 GONE).
     * Errors are only logged.
     */
    public void onClick(View view)
    {
        try
        {
            activity.loadingDialog.show();
            if(activity.bottomBar.getVisibility() == 0)
                activity.bottomBar.setVisibility(8);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    final LoginMainActivity activity;
}
