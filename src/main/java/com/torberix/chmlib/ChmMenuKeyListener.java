/*
 * Key listener that closes the activity's popup on a Menu key-down and consumes that event. Every
 * other key or action returns false, so normal handling continues.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class ChmMenuKeyListener implements View.OnKeyListener
{
  final ChmBookActivity activity;

  ChmMenuKeyListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_MENU&&event.getAction() == KeyEvent.ACTION_DOWN)
    {
      activity.popupWindow.dismiss();
      return true;
    }
    return false;
  }
}
