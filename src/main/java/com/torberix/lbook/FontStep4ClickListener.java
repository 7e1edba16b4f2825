/*
 * Calls the activity's applyBgMode with mode 4 on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FontStep4ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FontStep4ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyBgMode(4);
    }
}
