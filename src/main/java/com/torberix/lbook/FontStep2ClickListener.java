/*
 * Calls the activity's applyBgMode with mode 2 on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FontStep2ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FontStep2ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyBgMode(2);
    }
}
