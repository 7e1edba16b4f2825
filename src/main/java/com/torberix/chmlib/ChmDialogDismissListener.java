/*
 * Click listener that closes the activity's popup window when a view is clicked, and does nothing
 * if the popup is already hidden.
 */
package com.torberix.chmlib;

import android.view.View;

class ChmDialogDismissListener implements View.OnClickListener
{
  final ChmBookActivity activity;

  ChmDialogDismissListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    if(activity.popupWindow.isShowing())
      activity.popupWindow.dismiss();
  }
}
