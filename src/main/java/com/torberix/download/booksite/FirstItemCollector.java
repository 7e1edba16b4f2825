/*
 * Keeps the first non-null item passed to onItem and ignores later ones, so getCount is only ever
 * 0 or 1.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

/**
 * 只保留第一个结果（书籍页面的信息）
 */
class FirstItemCollector implements ScallBackInterface {
	private ListItem item;

	@Override
	public int getCount() {
		return item == null ? 0 : 1;
	}

	@Override
	public void onItem(ListItem item) {
		if (this.item == null)
			this.item = item;
	}

	ListItem getItem() {
		return item;
	}
}
