/*
 * Same show-or-hide toggle of a row's action panel as the image-button handler, but with no icon
 * change; the clicked view's tag must hold the row's view holder, and the adapter learns the
 * entry's new selected state.
 */
package com.torberix.his;

import android.view.View;

class ToggleListener implements View.OnClickListener {
    final BookHisAdapter adapter;

    ToggleListener(BookHisAdapter bookHisAdapter) {
        this.adapter = bookHisAdapter;
    }

    @Override
    public void onClick(View view) {
        BookHisAdapter.BookHisAdapterViewHolder holder = (BookHisAdapter.BookHisAdapterViewHolder) view.getTag();
        // Only GONE (8) counts as hidden; VISIBLE or INVISIBLE both lead to hiding the panel.
        if (holder.actionLayout.getVisibility() == 8) {
            holder.actionLayout.setVisibility(0);
            this.adapter.setHistorySelected(holder.his, true);
            return;
        }
        holder.actionLayout.setVisibility(8);
        this.adapter.setHistorySelected(holder.his, false);
    }
}
