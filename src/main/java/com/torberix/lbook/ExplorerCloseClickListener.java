/*
 * Finishes the explorer activity when any view using this listener is clicked.
 */
package com.torberix.lbook;

import android.view.View;

class ExplorerCloseClickListener implements View.OnClickListener {
    final TxtExplorer explorer;

    ExplorerCloseClickListener(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        explorer.finish();
    }
}
