/*
 * Click handler that passes each click straight to ChmBookActivity.goForward, which holds all the
 * logic.
 */
package com.torberix.chmlib;

import android.view.View;

class ForwardButtonListener implements View.OnClickListener
{
  final ChmBookActivity activity;

  ForwardButtonListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.goForward();
  }
}
