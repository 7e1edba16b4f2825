/*
 * Passes each new checked state of its button, together with the activity, to
 * RemoveActivity.setAllSelected.
 */
package com.torberix;

import android.widget.CompoundButton;

class RemoveSelectAllListener
    implements CompoundButton.OnCheckedChangeListener
{

    RemoveSelectAllListener(RemoveActivity activity)
    {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        RemoveActivity.setAllSelected(activity, isChecked);
    }

    final RemoveActivity activity;
}
