/*
 * Click handler that shows the activity's loading dialog and hides the bottom bar.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.view.View;


class LoginMainDialogClickListener
    implements View.OnClickListener
{

    LoginMainDialogClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        try
        {
            activity.loadingDialog.show();
            // 0 is View.VISIBLE and 8 is View.GONE, so a visible bar is taken out of the layout.
            // Exceptions are only logged.
            if(activity.bottomBar.getVisibility() == 0)
                activity.bottomBar.setVisibility(8);
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    final LoginMainActivity activity;
}
