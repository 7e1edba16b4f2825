/*
 * Calls the activity's applyBgMode with mode 3 on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class FontStep3ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FontStep3ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyBgMode(3);
    }
}
