/*
 * Downloads a backup archive and restores it into the app's data path, using the caller's replace
 * and open-when-done flags. Message 7 with the restore-success text follows a successful
 * extraction. If extraction returns false or any step throws, message 4 with the restore-failed
 * text is posted.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.aareades.R;
import com.torberix.util.HttpHelper;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class FileDownloadTask implements Runnable {
	final BakupActivity activity;
	final String url;
	final String fileName;
	final String referer;
	final boolean replace;
	final boolean openWhenDone;

	FileDownloadTask(BakupActivity activity, String url, String fileName, String referer, boolean replace, boolean openWhenDone) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
		this.referer = referer;
		this.replace = replace;
		this.openWhenDone = openWhenDone;
	}

	@Override
	public void run() {
		try {
			// The returned string is appended to fileName to name the saved file that extraction
			// then reads.
			String zipExtName = HttpHelper.downloadFile(this.url, this.fileName, this.referer, null, 0);
			
			if (this.activity.extractZipBackup(AppSettings.aaReadPath + File.separator, this.fileName + zipExtName, this.replace, this.openWhenDone))
				this.activity.postMessage(7, AareadApp.getResourceText(R.string.restore_success));
			else
				this.activity.postMessage(4, AareadApp.getResourceText(R.string.restore_failed));
		} catch (Exception uploadError) {
			ThrowableExtension.printStackTrace(uploadError);

			this.activity.postMessage(4, AareadApp.getResourceText(R.string.restore_failed));
		}
	}
}
