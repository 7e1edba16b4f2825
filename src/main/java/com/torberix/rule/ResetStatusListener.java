/*
 * Click handler that writes the dialog's stored status text back into its status view.
 */
package com.torberix.rule;

import android.view.View;

class ResetStatusListener implements View.OnClickListener {
    final RuleTestDialog dialog;
   
    ResetStatusListener(RuleTestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.statusView.setText(dialog.statusText);
    }
    
}
