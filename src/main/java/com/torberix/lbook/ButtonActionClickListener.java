/*
 * Opens the activity's search dialog on every click, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class ButtonActionClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ButtonActionClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSearchDialog();
    }
}
