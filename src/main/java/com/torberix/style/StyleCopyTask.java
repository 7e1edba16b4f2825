/*
 * Copies a style off the main thread. doInBackground hands its two strings, the source style name
 * and the destination path, to StyleExplorer.importStyleFile. onPostExecute then sets the
 * auto-update flag and sends message 1 to the explorer.
 */
package com.torberix.style;

import android.os.AsyncTask;

import com.torberix.vipimage.AppSettings;

class StyleCopyTask extends AsyncTask {
	final StyleExplorer explorer;

	StyleCopyTask(StyleExplorer explorer) {
		this.explorer = explorer;
	}

	protected String copyInBackground(String... params) {
		explorer.importStyleFile(params[0],
				params[1]);
		return "";
	}

	protected void onCopyFinished(String result) {
		AppSettings.isAutoUpdateFlag = true;
		explorer.sendMessage(1, "");
	}

	@Override
	protected Object doInBackground(Object... params) {
		return copyInBackground((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCopyFinished((String)result);
	}
	
}
