/*
 * Calls the activity's applyBgMode with mode 5 on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FontStep5ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FontStep5ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyBgMode(5);
    }
}
