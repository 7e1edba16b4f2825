package com.torberix.widget;

import android.os.Handler;

/** The drag list's handler on the UI thread. */
final class DragHandler extends Handler {
	final DragListView listView;

	DragHandler(DragListView listView) {
		this.listView = listView;
	}
}
