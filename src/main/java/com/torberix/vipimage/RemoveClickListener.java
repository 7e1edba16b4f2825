/*
 * Removes the rule at the clicked view's tag position from the adapter's list, refreshes the rows,
 * then calls the callback if one is set.
 */
package com.torberix.vipimage;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
  final ImageListAdapter adapter;

  RemoveClickListener(ImageListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
    int pos = Integer.parseInt(v.getTag().toString());
    adapter.items.remove(pos);
    adapter.notifyDataSetChanged();
    if (adapter.listener != null) {
      adapter.listener.onChanged();
    }
  }
}
