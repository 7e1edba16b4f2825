/*
 * Receives each item SearchParser builds and adds it to the shared result list, counting what it
 * keeps. Items that have a catalog address are kept; items without one are kept only under rule
 * set 1's fallback condition.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

final class SearchItemCallback implements ScallBackInterface {
	final SiteDefine help;
	final ArrayList searchlist;
	final String key;
	/**
	 * Number of items kept so far; parseSearchList reads it to decide whether to try the base rule
	 * set.
	 */
	int count;
	final Sret sret;

	SearchItemCallback(SiteDefine help, ArrayList searchlist, String key, Sret sret) {
		this.help = help;
		this.searchlist = searchlist;
		this.key = key;
		this.sret = sret;
		count = 0;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void onItem(ListItem info) {
		if(info != null && info.title != null) {
			info.needCreate = help.searchneedscreatebook1;
			if(info.subtitle != null && info.subtitle.length() > 0) {
				searchlist.add(info);
				count++;
				return;
			}
			// 规则没有目录地址时，书名匹配则使用搜索结果页地址
			if("string('')".equals(help.searchrulebookindex1) && info.title.contains(key)
					&& sret.root != null && sret.root.length() > 0) {
				info.subtitle = sret.root;
				searchlist.add(info);
				count++;
			}
		}
	}

}
