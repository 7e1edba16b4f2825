/*
 * Click handler for a row's image button that shows or hides that row's action panel, swaps the
 * button icon to match, and tells the adapter whether the row's history entry is now selected. The
 * row's view holder must be stored as the clicked view's tag.
 */
package com.torberix.his;

import android.view.View;
import android.widget.ImageButton;

import com.aareades.R;

class ImageToggleListener implements View.OnClickListener {
    final BookHisAdapter adapter;

    ImageToggleListener(BookHisAdapter bookHisAdapter) {
        this.adapter = bookHisAdapter;
    }

    @Override
    public void onClick(View view) {
        BookHisAdapter.BookHisAdapterViewHolder holder = (BookHisAdapter.BookHisAdapterViewHolder) view.getTag();
        // 8 is View.GONE and 0 is View.VISIBLE, so any other state, such as INVISIBLE, takes the
        // hide branch below.
        if (holder.actionLayout.getVisibility() == 8) {
            holder.actionLayout.setVisibility(0);
            ((ImageButton) view).setImageResource(R.drawable.bs);
            this.adapter.setHistorySelected(holder.his, true);
            return;
        }
        holder.actionLayout.setVisibility(8);
        ((ImageButton) view).setImageResource(R.drawable.br);
        this.adapter.setHistorySelected(holder.his, false);
    }
}
