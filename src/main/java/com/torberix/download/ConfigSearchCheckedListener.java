/*
 * A select-all box for the search sites: any change marks the activity dirty, so closing saves the
 * rules, then passes the new state to setAllInUse.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class ConfigSearchCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
  final ConfigSearchActivity activity;

  ConfigSearchCheckedListener(ConfigSearchActivity paramConfigSearchActivity)
  {
    activity = paramConfigSearchActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.dirty = true;
    activity.setAllInUse(isChecked);
  }
}
