/*
 * Restarts the book check from a confirmation dialog.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.DialogInterface;

class LoginMainConfirmClickListener
    implements DialogInterface.OnClickListener
{

    LoginMainConfirmClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Starts the check again although one is running, as update() does when none is.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // The preparing state is shown before both service calls; an exception from either
            // call is only printed.
            activity.loadingDialog.showPreparing();
            activity.downloadService.startDownload();
            activity.downloadService.startCheck();
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    final LoginMainActivity activity;
}
