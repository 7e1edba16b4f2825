/*
 * Dialog button handler that only cancels the dialog, leaving ConfigUpdateActivity open and its
 * site selection untouched.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    ConfigUpdateDismissListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    final ConfigUpdateActivity activity;
}
