/*
 * Passes messages to a weakly held favourites fragment: what 111 calls reloadList, 0 calls
 * updateList, and other codes are ignored.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FavHandler extends Handler {

	WeakReference fragmentRef;

	FavHandler(BookFavFragement f) {
		fragmentRef = new WeakReference(f);
	}

	@Override
	public void handleMessage(Message msg) {
		// A fragment already collected makes the message a no-op, so a queued message never keeps
		// the fragment alive.
		BookFavFragement fragment = (BookFavFragement) fragmentRef.get();
		if (fragment == null) {
			return;
		}
		switch (msg.what) {
			case 111: {
				fragment.reloadList();
			}
			break;
			case 0:
				fragment.updateList();
				break;
		}
	}
}
