/*
 * Click handler that passes each click straight to ChmBookActivity.goBack, which holds all the
 * logic.
 */
package com.torberix.chmlib;

import android.view.View;

class BackButtonListener implements View.OnClickListener
{
  final ChmBookActivity activity;

  BackButtonListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.goBack();
  }
}
