/*
 * Turns one fetched search page (Sret) into ListItems by running SearchParser with rule sets taken
 * from SiteDefine. Each entry point picks a collector and tries rule sets in a fixed order, moving
 * to the next set only when the earlier one produced nothing. Every pass makes a new SearchParser
 * because the parser keeps its callback, base location and site in fields. The lock is passed
 * through to SearchParser unchanged.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * 解析搜索结果
 */
public class SearchItemParser {

	/**
	 * Tries rule set 1, then rule set 2 only if the FirstItemCollector still has no item, and
	 * returns that item or null.
	 */
	public static ListItem parseBookItem(Lock readlock, Sret sret, SiteDefine help) {
    	FirstItemCollector callback = new FirstItemCollector();
    	if(help.searchrulebase1 != null)
        {
    		SearchParser csp = new SearchParser();
        	csp.parseSearchItem(callback, readlock,
        			help.siteindex, sret.root, sret.html, 
        			help.searchrulebase1, help.searchrulebookname1,
                	help.searchrulebookindex1,help.searchrulebookauthor1,
                	help.searchrulebookupdatetime1,
                	help.searchrulebooklastchapter1,
                	help.searchrulebookcontent1);
        }
		if(callback.getItem() == null) {
			if(help.searchrulebase2 != null)
	        {
				SearchParser csp = new SearchParser();
	        	csp.parseSearchItem(callback, readlock,
	        			help.siteindex, sret.root, sret.html, 
	        			help.searchrulebase2, help.searchrulebookname2,
	        			help.searchrulebookindex2,help.searchrulebookauthor2,
	        			help.searchrulebookupdatetime2,
	        			help.searchrulebooklastchapter2,
	        			help.searchrulebookcontent2);
	        }
		}
		return callback.getItem();
	}
	
	/**
	 * Uses only rule set 3, which has name and author rules, and passes null for the index, update
	 * time, last chapter and content rules.
	 */
	public static ListItem parseBookList(Lock readlock, Sret sret, SiteDefine help) {
    	SingleItemCollector callback = new SingleItemCollector();
    	if(help.searchrulebase3 != null)
        {
        	SearchParser csp = new SearchParser();
        	csp.parseSearchItem(callback, readlock,
        			help.siteindex, sret.root, sret.html, 
        			help.searchrulebase3, help.searchrulebookname3,
        			null,help.searchrulebookauthor3, null,null,null);
        }
		return callback.getItem();
	}
	
	/**
	 * Both collectors write into the same searchlist, so results from rule set 1 and the base set
	 * are never mixed in one call.
	 */
	public static void parseSearchList(String key, Lock readlock, ArrayList searchlist, Sret sret, SiteDefine help) {
		ScallBackInterface callback1 = new SearchItemCallback(help, searchlist, key, sret);
		ListItemCollector callback = new ListItemCollector(help, searchlist);
    	if(help.searchrulebase1 != null)
        {
        	SearchParser csp = new SearchParser();
        	csp.parseSearchItem(callback1, readlock,
        			help.siteindex, sret.root, sret.html, 
        			help.searchrulebase1, help.searchrulebookname1,
                	help.searchrulebookindex1,help.searchrulebookauthor1,
                	help.searchrulebookupdatetime1,
                	help.searchrulebooklastchapter1,
                	help.searchrulebookcontent1);
        }
		// The count is of kept items, not of parsed rows: if rule set 1 matches two rows but both
		// lack an index and fail the title check, the count is 0 and the base set still runs.
		if(callback1.getCount() == 0) {
			if(help.searchrulebase != null)
	        {
				SearchParser csp = new SearchParser();
	        	csp.parseSearchItem(callback, readlock,
	        			help.siteindex, sret.root, sret.html, 
	        			help.searchrulebase, help.searchrulebookname,
	        			help.searchrulebookindex,help.searchrulebookauthor,
	        			help.searchrulebookupdatetime,
	        			help.searchrulebooklastchapter,
	        			help.searchrulebookcontent);
	        }
		}
	}
}
