/*
 * Central dispatcher that turns posted messages into activity calls. Each message carries an int
 * msgid in its data bundle, and a switch maps that id to one action, such as refreshing the book
 * view, paging, showing text or applying a service result. It holds the activity weakly and drops
 * messages once the activity is gone, exiting or finishing.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.util.json.JsonObject;

import java.lang.ref.WeakReference;

class MessageHandler extends Handler {
	/** Weak reference to the owning activity. */
	private WeakReference activityRef;

	public MessageHandler(VipImageActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		VipImageActivity activity = (VipImageActivity) activityRef.get();
		// isexit is checked along with isFinishing, so messages still queued when exit begins are
		// dropped.
		if (activity == null || activity.isexit || activity.isFinishing()) {
			return;
		}
		try {
			Bundle bundle = msg.getData();
			// A bundle without msgid gives 0, which matches no case and is ignored.
			int msgid = bundle.getInt("msgid");
			switch (msgid) {
			case 9:
				if (activity.mydialog != null && activity.mydialog.isShowing()) {
					activity.mydialog.dismiss();
				}
				activity.setBookView();
				// History is saved only when currentposition differs from lastposition, so
				// refreshing the same page writes nothing.
				if (VipImageActivity.lastposition != VipImageActivity.currentposition) {
					activity.RunSaveHis();
				}
				break;
			case 73:
				if (activity.mydialog != null && activity.mydialog.isShowing()) {
					activity.mydialog.dismiss();
				}
				break;
			case 74:
				if (activity.mydialog != null && activity.mydialog.isShowing()) {
					activity.mydialog.dismiss();
				}
				break;
			case 2:
				activity.openPage(VipImageActivity.currentposition);
				break;
			case 444:
				activity.settail();
				break;
			case 3:
				activity.setback();
				break;
			case 30:
				activity.closeAdMsg();
				break;
			case 1024:
				activity.dokeyDownExit();
				break;
			case 1025:
				activity.doresume();
				break;
			case 222:
				activity.hidepop();
				activity.openNextPage();
				break;
			case 555:
				activity.hidepop();
				activity.openPrevPage(true);
				break;
			case 333:
				if (AppSettings.isReturnList) {
					activity.doExit(true);
				} else {
					activity.showPopuMenu();
				}
				break;
			case 11:
				activity.preparead();
				break;
			case 10:
				activity.loadadOnly();
				break;
			case 111:
				activity.hidepop();
				break;
			case 2048:
				activity.showTxtMsg(bundle.getString("msg"));
				break;
			// 503 carries JSON text in "msg". It is applied through setItem only when its
			// booksavepath equals this activity's bookSavePath, so results for other books are
			// ignored.
			case 503:
				String outstr = bundle.getString("msg");
				if (outstr != null) {
					JsonObject jobj = new JsonObject(outstr);
					if (jobj.getString("booksavepath").compareTo(activity.bookSavePath) == 0) {
						activity.setItem(jobj);
					}
				}
				break;
			case 2000:
				activity.requestFocus();
				break;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
