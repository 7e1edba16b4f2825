package com.torberix.style;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Message 0 shows the progress dialog with its text; 1 (the import is done) closes it and returns
 * to the style list.
 */
class StyleExplorerHandler extends Handler {
	final StyleExplorer explorer;

	StyleExplorerHandler(StyleExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgid = msg.getData().getInt("msgid");
		if (msgid == 0) {
			explorer.progressDialog.setMessage(msg.getData().getString("msg"));
			explorer.progressDialog.show();
		} else if (msgid == 1) {
			explorer.progressDialog.dismiss();
			explorer.setResult(Activity.RESULT_OK);
			explorer.finish();
		}
	}
}
