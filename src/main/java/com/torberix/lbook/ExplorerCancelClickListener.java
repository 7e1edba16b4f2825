/*
 * Cancels the dialog that sent the click, whichever button was pressed, and does nothing else.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class ExplorerCancelClickListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;

    ExplorerCancelClickListener(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
