/*
 * Closes ConfigSearchActivity, first writing siteList through BookFileUtil.saveSiteRules when the
 * dirty flag is set.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.view.View;

class ConfigSearchCloseListener
  implements View.OnClickListener
{
  final ConfigSearchActivity activity;

  ConfigSearchCloseListener(ConfigSearchActivity paramConfigSearchActivity)
  {
    activity = paramConfigSearchActivity;
  }

  @Override
  public void onClick(View v)
  {
    // If saving throws, the exception is logged and finish is skipped, so the screen stays open
    // with the changes unsaved.
    try
    {
      if (activity.dirty)
      {
        BookFileUtil.saveSiteRules(activity.siteList);
        activity.finish();
        return;
      }
      activity.finish();
      return;
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
