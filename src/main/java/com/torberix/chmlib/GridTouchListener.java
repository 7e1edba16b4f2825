/*
 * Touch handler for the reader's menu GridView that only acts on ACTION_DOWN.
 */
package com.torberix.chmlib;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A touch on the menu grid outside its items closes the menu.
 */
class GridTouchListener implements View.OnTouchListener
{
  final ChmBookActivity activity;

  GridTouchListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // pointToPosition gives INVALID_POSITION for a touch on a gap or margin rather than an item; v
    // must be a GridView or the cast throws.
    if (event.getAction() == MotionEvent.ACTION_DOWN
        && ((GridView) v).pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION)
    {
      activity.popupWindow.dismiss();
      // True consumes the touch; returning false elsewhere lets item clicks and scrolling proceed.
      return true;
    }
    return false;
  }
}
