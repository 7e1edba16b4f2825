/*
 * Click handler that passes each click straight to ChmBookActivity.reloadHome, which holds all the
 * logic.
 */
package com.torberix.chmlib;

import android.view.View;

class HomeButtonListener implements View.OnClickListener
{
  final ChmBookActivity activity;

  HomeButtonListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.reloadHome();
  }
}
