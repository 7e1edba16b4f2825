package com.torberix.config;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class RootSelectParentListener implements View.OnClickListener {

	final RootSelectDialog dialog;

	RootSelectParentListener(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Browses the folder holding aaReadPath by cutting at its last slash, e.g. "/sdcard/torberix"
	 * becomes "/sdcard".
	 */
	@Override
	public void onClick(View v) {
		int lindex = AppSettings.aaReadPath.lastIndexOf('/');
		String strParentFolder = AppSettings.aaReadPath.substring(0, lindex);
		this.dialog.getExplorerDialog().browse(strParentFolder);
	}
}
