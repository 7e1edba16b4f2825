/*
 * Finishes ConfigSearchActivity without writing the site rules, unlike the close listener, which
 * saves them when there are changes.
 */
package com.torberix.download;

import android.view.View;

class ConfigSearchBackListener
  implements View.OnClickListener
{
  final ConfigSearchActivity activity;

  ConfigSearchBackListener(ConfigSearchActivity paramConfigSearchActivity)
  {
    activity = paramConfigSearchActivity;
  }

  @Override
  public void onClick(View v)
  {
    activity.finish();
  }
}
