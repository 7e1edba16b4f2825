/*
 * Appends each item that has a title to the shared searchlist, copying the site's
 * searchneedscreatebook flag onto it. getCount counts only accepted items, so null or untitled
 * items are dropped without trace.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

/**
 * 基本规则的搜索结果：有书名的都加入列表
 */
class ListItemCollector implements ScallBackInterface {
	private final SiteDefine help;
	private final ArrayList searchlist;
	private int count;

	ListItemCollector(SiteDefine help, ArrayList searchlist) {
		this.help = help;
		this.searchlist = searchlist;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void onItem(ListItem item) {
		if (item != null && item.title != null) {
			item.needCreate = help.searchneedscreatebook;
			searchlist.add(item);
			count++;
		}
	}
}
