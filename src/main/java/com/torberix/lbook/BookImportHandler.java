/*
 * Dispatches messages sent to a BookImportExplorer by the integer stored under "msgid" in each
 * message's data bundle, reading the string under "msg" where a case needs it. Codes 0, 1, 2 and 4
 * are handled, and any other code does nothing.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.aareades.R;

class BookImportHandler extends Handler {

	BookImportHandler(BookImportExplorer explorer) {
		this.explorer = explorer;
	}

	public void handleMessage(Message msg) {
		switch (msg.getData().getInt("msgid")) {
		case 0:
			String message = msg.getData().getString("msg");
			explorer.showProgress(message);
			break;
		case 1:
			String book = msg.getData().getString("msg");
			explorer.dismissAndClose();
			break;
		case 2:
			explorer.showProgress(AareadApp
					.getResourceText(R.string.mo));
			String path = msg.getData().getString("msg");
			explorer.startUnzip(path);
			break;
		default:
			break;
		case 4:
			explorer.dismissProgress();
			break;
		}
	}

	final BookImportExplorer explorer;
}
