/*
 * When the chapter dialog closes, moves the book view to the offset of its selected chapter. A
 * null selection leaves the position unchanged.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class PositionRestoreDismissListener implements DialogInterface.OnDismissListener {
    final TxtBookActivity activity;

    PositionRestoreDismissListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReadPosition rp = activity.chapterDialog.getSelectedChapter();
        if (rp != null)
            if (rp != null)
                activity.bookView.setposition(rp.offset);
    }
}
