/*
 * Shows RuleTestDialog's test results while holding the dialog only weakly. Codes 0 to 3 each
 * close the loading dialog, then show status text, a book item, a list or a message.
 */
package com.torberix.rule;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class WeakHandler extends Handler {

	WeakReference activityRef;

	WeakHandler(RuleTestDialog activity) {
		super();
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {

		// If the dialog has been collected, owner is null; the resulting exception is caught and
		// printed, and the message is dropped.
		RuleTestDialog owner = (RuleTestDialog) activityRef.get();

		try {

			switch (msg.what) {
			case 0:
				owner.loadingDialog.cancel();
				owner.statusView.setText((String) msg.obj);
				break;
			case 1:
				owner.loadingDialog.cancel();
				owner.showItemResult((ListItem) msg.obj);
				break;
			case 2:
				owner.loadingDialog.cancel();

				  owner.showListResult((ArrayList) msg.obj);
				break;
			case 3:
				owner.loadingDialog.cancel();
				owner.showMessage((String)msg.obj);

				break;

			default:
				break;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

}
