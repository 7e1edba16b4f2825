/*
 * Calls the activity's stepTheme with +1 on every click, where ThemeStepBackClickListener passes
 * -1.
 */
package com.torberix.lbook;

import android.view.View;

class ThemeStep1ClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    ThemeStep1ClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stepTheme(1);
    }
}
