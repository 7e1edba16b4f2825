/*
 * Parsers push each result to onItem; getCount reports how many the receiver accepted.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

/**
 * 接收解析出的搜索结果
 */
public interface ScallBackInterface {
	int getCount();

	void onItem(ListItem item);
}
