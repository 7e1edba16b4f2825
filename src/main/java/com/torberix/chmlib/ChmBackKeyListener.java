/*
 * Key listener for the reader's popup: on key-down, Back closes the popup and finishes the
 * activity, Menu only closes the popup, and both events are consumed.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class ChmBackKeyListener implements View.OnKeyListener
{
  final ChmBookActivity activity;

  ChmBackKeyListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Only ACTION_DOWN is handled, so the matching key-up falls through and returns false.
    if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN)
    {
      activity.popupWindow.dismiss();
      activity.finish();
      return true;
    }else if (keyCode == KeyEvent.KEYCODE_MENU&&event.getAction() == KeyEvent.ACTION_DOWN)
    {
      activity.popupWindow.dismiss();
      return true;
    }
    return false;
  }
}
