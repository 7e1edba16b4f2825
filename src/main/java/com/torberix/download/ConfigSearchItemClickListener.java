/*
 * Flips the check box of the tapped site row, found through its SiteViewHolder tag, and copies the
 * new state into the matching SiteInfo.inuse before updating the count and marking the activity
 * dirty.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.booksite.SiteInfo;

class ConfigSearchItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ConfigSearchActivity activity;

  ConfigSearchItemClickListener(ConfigSearchActivity paramConfigSearchActivity)
  {
    activity = paramConfigSearchActivity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // A row without a holder tag is ignored. With a null site entry the box still flips, but
    // nothing else changes. Any exception, such as a position past siteList, is dropped silently.
    try
    {
      SiteViewHolder holder = (SiteViewHolder)view.getTag();
      if (holder != null)
      {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        SiteInfo site = (SiteInfo)activity.siteList.get(position);
        if (site != null)
        {
          site.inuse = holder.checkBox.isChecked();
          activity.updateCount();
          activity.dirty = true;
        }
      }
    }
    catch (Exception localException)
    {
    }
  }
}
