/*
 * Refreshes the adapter's rows when the rule dialog closes, then calls the adapter's callback if
 * one is set.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
  final ImageListAdapter adapter;

  DismissListener(ImageListAdapter adapter) {
    this.adapter = adapter;
  }

  public void onDismiss(DialogInterface dialog) {
    adapter.notifyDataSetChanged();
    if (adapter.listener != null) {
      adapter.listener.onChanged();
    }
  }
}
