/*
 * Calls the activity's applyBgMode with mode 6 on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FontStep6ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FontStep6ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyBgMode(6);
    }
}
