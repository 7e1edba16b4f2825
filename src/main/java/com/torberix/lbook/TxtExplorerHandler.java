/*
 * Routes TxtExplorer messages by the "msgid" integer in the data bundle, using the "msg" string as
 * payload. Code 0 shows progress text, 1 finishes with a book name, and 2 shows progress, then
 * loads and decides on a file. Code 3 returns a result name, 4 hides progress, 5 starts an async
 * load and 7 starts a scan; code 6 and any other code are ignored.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.aareades.R;

class TxtExplorerHandler extends Handler {

	TxtExplorerHandler(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void handleMessage(Message msg) {
		switch (msg.getData().getInt("msgid")) {
		case 0:
			String displayText = msg.getData().getString("msg");
			explorer.showProgress(displayText);
			break;
		case 1:
			String importFile = msg.getData().getString("msg");
			explorer.finishWithBookName(importFile);
			break;
		case 2:
			explorer.showProgress(AareadApp
					.getResourceText(R.string.mo));
			String openFile = msg.getData().getString("msg");
			explorer.loadBookAndDecide(openFile);
			break;
		case 3:
			String fileName = msg.getData().getString("msg");
			TxtExplorer.returnResultWithName(explorer, fileName);
			break;
		case 4:
			explorer.hideProgress();
			break;
		case 5:
			String fileToLoad = msg.getData().getString("msg");
			explorer.startAsyncLoad(fileToLoad);
			break;
		default:
			break;
		case 7:
			String searchResult = msg.getData().getString("msg");
			explorer.startScanTask(searchResult);
			break;
		}
	}

	final TxtExplorer explorer;
}
