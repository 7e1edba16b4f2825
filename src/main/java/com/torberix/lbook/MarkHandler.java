/*
 * Handles TxtMarkExplorer messages by msg.what: code 0 reloads the list, and any other code is
 * ignored.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

class MarkHandler extends Handler {

	MarkHandler(TxtMarkExplorer explorer) {
		this.explorer = explorer;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			explorer.reloadList();
			break;
		}
	}

	final TxtMarkExplorer explorer;
}
