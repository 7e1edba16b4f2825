/*
 * Confirm-button handler that cancels the dialog, applies the chosen site states through
 * applySiteStates and then finishes the activity. Applying comes before finish so the changes are
 * made before the screen closes.
 */
package com.torberix;

import android.content.DialogInterface;

class ConfigUpdateConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    ConfigUpdateConfirmListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        activity.applySiteStates();
        activity.finish();
    }

    final ConfigUpdateActivity activity;
}
