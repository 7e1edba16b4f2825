/*
 * Toggles a site's selection when its list row is tapped. The row's checkbox is flipped, the
 * matching siteList entry takes the new state in inuse, and the activity recounts the selection.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

class SiteItemClickListener implements AdapterView.OnItemClickListener {
	final BakupActivity activity;

	SiteItemClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		try {
			// Rows without a SiteViewHolder tag are ignored.
			SiteViewHolder holder = (SiteViewHolder) v.getTag();
			
			if (holder != null) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				
				// The row position indexes siteList directly, so the list must stay in the same
				// order as the rows.
				SiteInfo site = (SiteInfo) activity.siteList.get(position);
				
				if (site != null) {
					site.inuse = holder.checkBox.isChecked();
					this.activity.updateSelectedCount();
				}
			}
		} catch (Exception err) {
		}
	}
}
