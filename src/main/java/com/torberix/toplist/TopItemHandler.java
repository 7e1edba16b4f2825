/*
 * Handler that appends the TopItem in each message's obj to the activity's listItems, then
 * notifies the adapter and redraws, so the list changes on the handler's thread.
 */
package com.torberix.toplist;

import android.os.Handler;
import android.os.Message;

class TopItemHandler extends Handler {
	final TopTableActivity activity;

	TopItemHandler(TopTableActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message bookmessage) {
		if (activity.listItems != null) {
			TopItem temp = (TopItem) bookmessage.obj;

			activity.listItems.add(temp);
			activity.cad.notifyDataSetChanged();
			activity.listview.invalidate();
		}
	}
}
