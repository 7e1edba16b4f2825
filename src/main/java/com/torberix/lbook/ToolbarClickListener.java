/*
 * Calls the activity's applyProgressEdit on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ToolbarClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyProgressEdit();
    }
}
