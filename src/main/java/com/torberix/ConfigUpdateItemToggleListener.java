/*
 * When a site row is tapped, toggles its checkbox and writes the new state into the SiteInfo at
 * the same position. It then marks the activity dirty and refreshes its selected count.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

class ConfigUpdateItemToggleListener
    implements android.widget.AdapterView.OnItemClickListener
{

    ConfigUpdateItemToggleListener(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        try
        {
            // Untagged rows are skipped. Exceptions such as an out-of-range position are
            // swallowed, and dirty stays unchanged if the failure comes before it is set.
            SiteViewHolder holder = (SiteViewHolder)v.getTag();
            if(holder == null)
                return;
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            SiteInfo info = (SiteInfo)activity.siteList.get(position);
            if(info != null)
            {
                info.inuse = holder.checkBox.isChecked();
                activity.dirty = true;
                activity.updateSelectedCount();
            }
        }
        catch(Exception exception) { }
    }

    final ConfigUpdateActivity activity;
}
