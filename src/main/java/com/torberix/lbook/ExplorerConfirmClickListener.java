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
        // The dialog is cancelled first, then the EPUB at the chosen path is loaded.
        dialog.cancel();
        TxtExplorer.startLoadTask(explorer, path);
    }
}
