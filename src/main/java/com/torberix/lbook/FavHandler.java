/*
 * Message handler for FavExplorer: what 0 reloads the favorites, and any other value is ignored.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

class FavHandler extends Handler {
	final FavExplorer explorer;

	FavHandler(FavExplorer explorer) {
		super();
		this.explorer = explorer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			explorer.reloadFavorites();
		}
			return;
		default:
			return;
		}
	}
}
