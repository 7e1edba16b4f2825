/*
 * Turns search messages into UI updates on BookSearchActivity, using the integer "msgid" in the
 * message bundle as the key and the "msg" string as the payload.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;

class BookSearchMessageHandler extends Handler
{
  final BookSearchActivity activity;

  BookSearchMessageHandler(BookSearchActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    int i = msg.getData().getInt("msgid");
    String str = msg.getData().getString("msg");
    // Unknown ids are ignored: -3 removes status text, 0 replaces it and 3 appends it; 2 resets it
    // and shows the panel; -1 hides the panel; 1 starts a search.
    switch (i)
    {
    case -3:
      this.activity.removeStatus(str);
      break;
    case -2:
      // Before a result adapter exists, message -2 is dropped.
      if (this.activity.resultAdapter != null)
        this.activity.resultAdapter.notifyDataSetChanged();
      break;
    case -1:
      this.activity.hideSearchPanel();
      break;
    case 2:
      this.activity.clearStatus();
      this.activity.showSearchPanel();
      break;
    case 0:
      this.activity.statusView.setText(str);
      break;
    case 3:
      this.activity.appendStatus(str);
      break;
    case 1:
      this.activity.startSearch();
    }
  }
}
