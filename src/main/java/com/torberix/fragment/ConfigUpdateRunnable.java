/*
 * Refreshes the Umeng online configuration for the fragment's activity, reads its "siteindex"
 * parameter and hands that text to RuleManager.importSiteList; any exception is printed and
 * dropped, so run() never throws.
 */
package com.torberix.fragment;

import com.umeng.analytics.MobclickAgent;
import com.torberix.rule.RuleManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ConfigUpdateRunnable implements Runnable {
	final BookHisFragement fragment;

	ConfigUpdateRunnable(BookHisFragement bh) {
		fragment = bh;
	}

	@Override
	public void run() {
		try {
			MobclickAgent.updateOnlineConfig(fragment.getActivity());
			String siteIndex = MobclickAgent.getConfigParams(fragment.getActivity(), "siteindex");
			RuleManager.importSiteList(siteIndex);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
