/*
 * Dialog button handler that cancels the dialog and then finishes ConfigUpdateActivity without
 * calling applySiteStates.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    ConfigUpdateCancelListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        activity.finish();
    }

    final ConfigUpdateActivity activity;
}
