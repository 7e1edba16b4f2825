/*
 * Runnable that fills the activity's listItems from RuleManager and, when site status is on and
 * site rules load, marks and removes each list whose site index equals a loaded site; it ends by
 * calling sendmessage with code 0.
 */
package com.torberix.toplist;

import com.torberix.download.BookFileUtil;
import com.torberix.rule.RuleManager;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;

class TopInfoRefresher implements Runnable {

	final TopInfoActivity activity;

	TopInfoRefresher(TopInfoActivity activity) {
		this.activity = activity;
	}

	public void run() {
		RuleManager.collectTopLists(activity.listItems);
		if (AppSettings.isSiteStatus) {
			ArrayList sites = new ArrayList();
			BookFileUtil.loadSiteRules(sites);
			if (sites.size() > 0) {
				for (int i = 0; i < activity.listItems.size(); i++) {
					final TopList temp = (TopList) activity.listItems.get(i);
					temp.ishide = false;
					final String site = temp.getSiteindex();
					for (int j = 0; j < sites.size(); j++) {
						if (site.compareTo((String) sites.get(j)) == 0) {
							temp.ishide = true;
							break;
						}
					}
				}
				// Marked entries are removed through the iterator, so deleting them does not break
				// the walk.
				for (Iterator itr = activity.listItems.iterator(); itr.hasNext();) {
					TopList v = (TopList) itr.next();
					if (v.ishide) {
						itr.remove();
					}
				}
			}
		}
		activity.sendmessage(0, "refresh");
	}
}
