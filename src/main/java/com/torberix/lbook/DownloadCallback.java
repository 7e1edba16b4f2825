/*
 * Forwards download progress text to TxtExplorer as code 0 messages. It never reports cancellation
 * and ignores the numeric current and total values.
 */
package com.torberix.lbook;

import com.torberix.download.booksite.HandleCallback;

class DownloadCallback implements HandleCallback {

	DownloadCallback(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public boolean iscancle() {
		return false;
	}

	public void sendAction(long current, long total) {
	}

	public void sendAction(String message) {
		TxtExplorer.postMessage(explorer, 0, message);
	}

	final TxtExplorer explorer;
}
