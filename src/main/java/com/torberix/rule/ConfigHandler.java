package com.torberix.rule;

import android.os.Handler;
import android.os.Message;

/**
 * Adds each rule the loader finds to its list on the UI thread, which the list view needs, and
 * refreshes the tab label: 0 for downloaded, 1 for online ones; 2 starts a load afresh.
 */
class ConfigHandler extends Handler {
	final ConfigRuleActivity activity;

	ConfigHandler(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.downloadedSites.add(msg.obj);
			activity.updateDownloadedLabel();
		} else if (msg.what == 1) {
			activity.pendingSites.add(msg.obj);
			activity.updatePendingLabel();
		} else if (msg.what == 2) {
			activity.downloadedSites.clear();
			activity.pendingSites.clear();
			activity.updateDownloadedLabel();
			activity.updatePendingLabel();
		}
	}
}
