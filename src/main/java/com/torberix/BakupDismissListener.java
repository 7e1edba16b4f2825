/*
 * Handles a click by dismissing the activity's login dialog first and then calling
 * showLoginDialog, so the dialog is shown afresh.
 */
package com.torberix;

import android.view.View;

class BakupDismissListener
    implements View.OnClickListener
{

    BakupDismissListener(BakupActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.loginDialog.dismiss();
        activity.showLoginDialog();
    }

    final BakupActivity activity;
}
