/*
 * Whenever the popup window closes, setPopupShown(false) keeps ChmBookActivity's shown state in
 * step with it.
 */
package com.torberix.chmlib;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{
  final ChmBookActivity activity;

  PopupDismissListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDismiss()
  {
    activity.setPopupShown(false);
  }
}
