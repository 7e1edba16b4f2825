/*
 * Each onCenterClick callback calls ChmBookActivity.togglePopup, so the activity alone decides
 * whether its popup opens or closes.
 */
package com.torberix.chmlib;

import com.torberix.shu.OnCenterClickListener;

class ChmCenterClickListener implements OnCenterClickListener
{
  final ChmBookActivity activity;

  ChmCenterClickListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCenterClick()
  {
    activity.togglePopup();
  }
}
