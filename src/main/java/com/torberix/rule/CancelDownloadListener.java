/*
 * Only dismisses the prompt; no rule download task is started from this button.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
	final ConfigRuleActivity activity;

	CancelDownloadListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
