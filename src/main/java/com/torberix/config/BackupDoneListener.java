package com.torberix.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends the finished backup archive to an app the user picks.
 */
class BackupDoneListener implements DialogInterface.OnClickListener {
	final BookBackupHandler owner;
	final String fileName;

	BackupDoneListener(BookBackupHandler owner, String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
		this.owner.context.startActivity(Intent.createChooser(intent, null));
	}
}
