/*
 * Opens the rule dialog for the row position stored in the clicked view's tag.
 */
package com.torberix.vipimage;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
  final ImageListAdapter adapter;

  ItemClickListener(ImageListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onClick(View v) {
    int pos = Integer.parseInt(v.getTag().toString());
    adapter.showActionDialog(pos, v);
  }
}
