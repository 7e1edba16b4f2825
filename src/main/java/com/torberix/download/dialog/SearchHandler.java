/*
 * Runs SearchDialog work on the handler's thread: message 0 starts a search, and message 1 closes
 * the progress dialog and shows the found book, or clears the fields when it is null. The dialog
 * is held weakly so pending messages do not keep it in memory.
 */
package com.torberix.download.dialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;

import java.lang.ref.WeakReference;

class SearchHandler extends Handler {
	WeakReference dialogRef;

	SearchHandler(SearchDialog d) {
		dialogRef = new WeakReference(d);
	}

	@Override
	public void handleMessage(Message msg) {
		// May be null once the dialog is collected; the resulting exception is caught below.
		SearchDialog dialog = (SearchDialog) dialogRef.get();
		try {
			switch (msg.what) {
			case 0:
				dialog.startSearch();
				break;
			case 1:
				dialog.progressDialog.cancel();
				dialog.showItem((ListItem) msg.obj);
				break;
			default:
				break;
			}

		} catch (final Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
