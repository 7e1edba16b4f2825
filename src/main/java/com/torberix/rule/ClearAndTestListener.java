/*
 * Click handler that clears the dialog's URL field and then runs the dialog's test, which toggles
 * its result browser.
 */
package com.torberix.rule;

import android.view.View;

class ClearAndTestListener implements View.OnClickListener {
    final RuleTestDialog dialog;
    
    ClearAndTestListener(RuleTestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.urlInput.setText("");
        dialog.runTest();
    }
    
}
