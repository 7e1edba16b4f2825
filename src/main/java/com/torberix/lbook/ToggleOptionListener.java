/*
 * Passes every checked-state change to the activity's setUseDb, with true when the button becomes
 * checked.
 */
package com.torberix.lbook;

import android.widget.CompoundButton;

class ToggleOptionListener implements CompoundButton.OnCheckedChangeListener {
    final TxtBookActivity activity;

    ToggleOptionListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setUseDb(isChecked);
    }
}
