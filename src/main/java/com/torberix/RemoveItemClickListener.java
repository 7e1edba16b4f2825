/*
 * Toggles the row's check box on a row tap and copies the new state to the SiteInfo at the same
 * position in siteList.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

class RemoveItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    RemoveItemClickListener(RemoveActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // Any exception ends the tap without a message.
        try
        {
            SiteViewHolder holder = (SiteViewHolder)v.getTag();
            // Rows without a SiteViewHolder tag are ignored.
            if(holder == null)
                return;
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            SiteInfo info = (SiteInfo)activity.siteList.get(position);
            if(info != null)
            {
                info.inuse = holder.checkBox.isChecked();
                // The selected count is updated only after inuse has been set.
                activity.updateSelectedCount();
            }
        }
        catch(Exception exception) { }
    }

    final RemoveActivity activity;
}
