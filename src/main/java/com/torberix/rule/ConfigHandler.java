package com.torberix.rule;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes a tab label as the loader adds rules: 0 for downloaded, 1 for online ones.
 */
class ConfigHandler extends Handler {
	final ConfigRuleActivity activity;

	ConfigHandler(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.updateDownloadedLabel();
		} else if (msg.what == 1) {
			activity.updatePendingLabel();
		}
	}
}
