/*
 * Calls the activity's stepTheme with -1 on every click, the opposite step of
 * ThemeStep1ClickListener.
 */
package com.torberix.lbook;

import android.view.View;

class ThemeStepBackClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ThemeStepBackClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stepTheme(-1);
    }
}
