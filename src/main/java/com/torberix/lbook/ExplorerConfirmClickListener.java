package com.torberix.lbook;

import android.content.DialogInterface;

class ExplorerConfirmClickListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final String path;

    ExplorerConfirmClickListener(TxtExplorer explorer, String path) {
        this.explorer = explorer;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled first, then message 3 carries the chosen path to the explorer.
        dialog.cancel();
        explorer.sendMessage(3, path);
    }
}
