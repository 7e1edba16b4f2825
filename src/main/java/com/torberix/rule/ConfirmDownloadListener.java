/*
 * Confirm button of the online rule prompt, holding the entry chosen when the prompt was built.
 */
package com.torberix.rule;

import android.content.DialogInterface;

/**
 * Downloads the chosen online rule from its address.
 */
class ConfirmDownloadListener implements DialogInterface.OnClickListener {
	final ConfigRuleActivity activity;
	final SiteEntry entry;

	ConfirmDownloadListener(ConfigRuleActivity activity, SiteEntry entry) {
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The prompt is dismissed first, then RuleDownloadTask runs with the site's searchurl as
		// its only argument.
		new RuleDownloadTask(activity).execute(new String[] { entry.site.searchurl });
	}
}
