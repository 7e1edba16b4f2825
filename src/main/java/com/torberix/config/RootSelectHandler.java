package com.torberix.config;

import android.os.Handler;
import android.os.Message;

/**
 * Adds the roots the scan thread finds (message 0, obj a RootItem) to the list on the UI thread.
 */
class RootSelectHandler extends Handler {
	final RootSelectDialog dialog;

	RootSelectHandler(RootSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			this.dialog.addItem((RootItem) msg.obj);
		}
	}
}
