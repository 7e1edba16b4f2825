/*
 * Forwards each checked-state change of the bound button to ConfigUpdateActivity.setAllSelected,
 * passing the new state unchanged.
 */
package com.torberix;

import android.widget.CompoundButton;

class ConfigUpdateCheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener
{

    ConfigUpdateCheckChangeListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        ConfigUpdateActivity.setAllSelected(activity, isChecked);
    }

    final ConfigUpdateActivity activity;
}
