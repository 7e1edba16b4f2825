/*
 * Passes every new checked state of the watched button, together with the owning CleanActivity, to
 * CleanActivity.access$3100.
 */
package com.torberix;

import android.widget.CompoundButton;

class CleanCheckChangeListener
    implements CompoundButton.OnCheckedChangeListener
{

    CleanCheckChangeListener(CleanActivity activity)
    {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        CleanActivity.access$3100(activity, isChecked);
    }

    final CleanActivity activity;
}
