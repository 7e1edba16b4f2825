package com.torberix.rule;

import android.view.View;
import android.widget.AdapterView;

/**
 * On the downloaded tab a tap toggles the row's check; on the online tab it offers the download.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final ConfigRuleActivity activity;

	ItemClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.showDownloaded) {
			SiteEntry entry = (SiteEntry) activity.downloadedSites.get(position);
			entry.checked = !entry.checked;
			activity.position = position;
			activity.addSiteTarget.notifyDataSetChanged();
			activity.refreshSelectionState();
		} else {
			activity.confirmDownload((SiteEntry) activity.pendingSites.get(position));
		}
	}
}
