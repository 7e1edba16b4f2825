/*
 * Only one activity field is set, by whichever constructor ran; dismissing the RootSelectDialog
 * tells that activity to apply the chosen root.
 */
package com.torberix.config;

import android.content.DialogInterface;

/**
 * Applies the root folder chosen in the RootSelectDialog when it closes.
 */
class RootDialogDismissListener implements DialogInterface.OnDismissListener {
	SettingActivity settingActivity;
	AppConfigActivity appConfigActivity;

	RootDialogDismissListener(SettingActivity activity) {
		this.settingActivity = activity;
	}

	RootDialogDismissListener(AppConfigActivity activity) {
		this.appConfigActivity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A listener built with SettingActivity goes first; otherwise the AppConfigActivity
		// constructor must have been used.
		if (settingActivity != null) {
			settingActivity.applyRootPath();
		} else {
			appConfigActivity.onRootSelected();
		}
	}
}
