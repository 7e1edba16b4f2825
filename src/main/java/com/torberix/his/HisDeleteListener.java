/*
 * Dialog click handler that deletes one row from the owning listener's adapter list by a position
 * fixed at construction, redraws the list, then writes the shortened list through both favorites
 * save calls.
 */
package com.torberix.his;

import android.content.DialogInterface;

import com.torberix.download.BookFileUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class HisDeleteListener implements DialogInterface.OnClickListener {
    final BookFavDeleteClickListenerThree owner;
    final int position;

    HisDeleteListener(BookFavDeleteClickListenerThree clickListenerThree, int position) {
        this.owner = clickListenerThree;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // Removal comes first so that both saves write the list without this entry; if a save
        // throws, the stack trace is printed and the row stays removed in memory.
        this.owner.adapter.items.remove(this.position);
        this.owner.adapter.notifyDataSetChanged();
        try {
            BookFileUtil.saveFavorites(this.owner.adapter.items);
            BookFileUtil.saveTxtFavorites(this.owner.adapter.items);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
