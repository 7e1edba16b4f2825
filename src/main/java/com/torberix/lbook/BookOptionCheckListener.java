/*
 * Passes every checked-state change straight to the activity's setUseLight, with true when the
 * button becomes checked.
 */
package com.torberix.lbook;

import android.widget.CompoundButton;

class BookOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TxtBookActivity activity;

    BookOptionCheckListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setUseLight(isChecked);
    }
}
