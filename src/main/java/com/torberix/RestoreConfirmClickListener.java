package com.torberix;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Downloads the backup into cache/temp/ under its own name and unpacks it; the first box queues
 * the restored books for an update check, the second restores the settings.
 */
class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;
	final CheckBox updateBox;
	final CheckBox settingsBox;
	final String fileName;
	final String backupName;

	RestoreConfirmClickListener(BakupActivity activity, CheckBox updateBox, CheckBox settingsBox, String fileName, String backupName) {
		this.activity = activity;
		this.updateBox = updateBox;
		this.settingsBox = settingsBox;
		this.fileName = fileName;
		this.backupName = backupName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.startExportTask(this.fileName, "aaback-" + this.backupName + ".aaback", this.updateBox.isChecked(), this.settingsBox.isChecked());
	}
}
