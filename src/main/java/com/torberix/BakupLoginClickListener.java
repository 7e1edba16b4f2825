/*
 * Checks the login dialog's username and password, then starts the activity's background login
 * task behind a cancelable progress dialog. Each field must be at least four characters after
 * trimming. If one is shorter, a short toast appears (duration 0 is Toast.LENGTH_SHORT) and the
 * same text is posted to the activity as message id 2.
 */
package com.torberix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.aareades.R;

class BakupLoginClickListener
    implements android.content.DialogInterface.OnClickListener
{

    BakupLoginClickListener(BakupActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String username = activity.usernameInput.getText().toString();
        if(username.trim().length() < 4)
        {
            Toast.makeText(activity, AareadApp.getResourceText(R.string.k0), 0).show();
            activity.postMessage(2, AareadApp.getResourceText(R.string.k0));
            return;
        }
        String password = activity.passwordInput.getText().toString();
        if(password.trim().length() < 4)
        {
            Toast.makeText(activity, AareadApp.getResourceText(R.string.ka), 0).show();
            activity.postMessage(2, AareadApp.getResourceText(R.string.ka));
        } else
        {
            // The final true makes the progress dialog indeterminate.
            activity.progressDialog = ProgressDialog.show(activity, AareadApp.getResourceText(R.string.kc), AareadApp.getResourceText(R.string.kd), true);
            activity.progressDialog.setCancelable(true);
            // The untrimmed text is passed on, so " abcd " passes the check and is sent with its
            // spaces.
            activity.startBackgroundTask(username, password);
        }
    }

    final BakupActivity activity;
}
