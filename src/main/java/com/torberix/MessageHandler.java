package com.torberix;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * BakupActivity's messages, "msgid" with the text in "msg": 1 register failed, 2 login failed,
 * 3 logged in (then the action that waited for it), 4 error, 5 backup url to restore from,
 * 6 progress text, 7 done.
 */
class MessageHandler extends Handler {
	final BakupActivity activity;

	MessageHandler(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgid = msg.getData().getInt("msgid");
		String text = msg.getData().getString("msg");
		if (msgid == 6) {
			if (this.activity.progressDialog != null)
				this.activity.progressDialog.setMessage(text);
			return;
		}
		if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing())
			this.activity.progressDialog.dismiss();
		switch (msgid) {
		case 1:
			this.activity.showInfoDialog(text);
			break;
		case 2:
			this.activity.showMessageDialog(text);
			break;
		case 3:
			if (text != null && text.length() > 0)
				Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
			int action = this.activity.pendingAction;
			this.activity.pendingAction = 0;
			if (action == 1)
				this.activity.startUpload();
			else if (action == 2)
				this.activity.startDownload();
			break;
		case 5:
			this.activity.showRestoreDialog(text);
			break;
		case 4:
		case 7:
			Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
