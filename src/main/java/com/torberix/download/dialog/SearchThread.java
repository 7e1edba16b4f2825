/*
 * Runs createBook for the keyword on a background thread and retries once after one second if it
 * returns null. The result, which may still be null, is then posted as message 1.
 */
package com.torberix.download.dialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.torberix.readbook.ListItem;

class SearchThread extends Thread {
	String keyword;
	final SearchDialog owner;

	public SearchThread(SearchDialog owner, String key) {
		super();
		this.owner = owner;
		keyword = key;
	}

	@Override
	public void run() {
		// Reads pageInterface when the thread runs, so it uses whichever site is selected at that
		// moment.
		ListItem item = owner.pageInterface.createBook(keyword);
		if (item == null) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			item = owner.pageInterface.createBook(keyword);
		}
		owner.sendMessage(1, item);
	}
}
