/*
 * Applies a site's search rules to HTML and rebuilds one ListItem per result row, handing each
 * finished item to a ScallBackInterface. nativeparsesearchlist walks the rows from HtmlRule.rows
 * and feeds each non-null field to addsearchlist under a field name. It then sends "searchend",
 * which delivers the item and clears it so the next row starts fresh. parseSearchItem must set the
 * callback, location and site before parsing starts.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.concurrent.locks.Lock;

public class SearchParser {
	
	/**
	 * 解析搜索
	 */
    private void nativeparsesearchlist(
    		Object readlock,
    		String src,
    		String regex,
    		String bookname,
    		String bookindex, 
    		String bookauthor, 
    		String bookupdatetime, 
    		String booklastcharpter,
    		String bookcontent
    		) {
        // regex selects one node per result; the other rules are read relative to that node.
        for (String[] row : HtmlRule.rows(src, regex, bookname, bookindex, bookauthor, bookupdatetime, booklastcharpter, bookcontent)) {
            // row[i] is taken as the value for FIELDS[i], so FIELDS must keep the same order as
            // the six rule arguments passed to HtmlRule.rows.
            for (int i = 0; i < FIELDS.length; i++) {
                if (row[i] != null)
                    addsearchlist(FIELDS[i], row[i]);
            }
            // Sent even when no field was set; addsearchlist then creates an empty item and
            // delivers it without a title, which SearchItemCallback drops.
            addsearchlist("searchend", "");
        }
    }

    private static final String[] FIELDS = {"rulebookname", "rulebookindex", "rulebookauthor",
            "rulebookupdatetime", "rulebooklastchapter", "rulebookcontent"};

    private ScallBackInterface scallback;
    private ListItem searchitem;
	
	/**
	 * Strips CR, LF, tab and angle brackets and trims before storing. A null value still creates
	 * the item but sets nothing.
	 */
	protected void addsearchlist(String name, String value) {
        if(searchitem == null) {
            searchitem = new ListItem(1);
            searchitem.siteId = booksite;
		}
        if(value != null) {
        	String s = value.replace("\r", "").replace("\n", "").replace("\t", "").replace("<", "").replace(">", "").trim();
        	if(name.equals("searchend")) {
        		if(searchitem != null && scallback != null) {
        			scallback.onItem(searchitem);
        		}
				searchitem = null;
			} else if(name.equals("rulebookname")) {
				searchitem.title = s;
			} else if(name.equals("rulebookindex")) {
				if(s.startsWith("/") && booksite!=null) {
					searchitem.subtitle = "http://" + booksite + s;
				} else if(s.startsWith("http://") || s.startsWith("https://")) {
					searchitem.subtitle = s;
				} else if(s.startsWith("www.")) {
					searchitem.subtitle = "http://" + s;
				} else {
					searchitem.subtitle = location + s;
				}
			} else if(name.equals("rulebookauthor")) {
				searchitem.author = s;
			} else if(name.equals("rulebookupdatetime")) {
				// Update time goes into source, last chapter into summary and content into tag.
				searchitem.source = s;
			} else if(name.equals("rulebooklastchapter")) {
				searchitem.summary = s;
			} else if(name.equals("rulebookcontent")) {
				searchitem.tag = s;
			}
        }
	}
	
	/**
	 * Address of the search page, taken from Sret.root; used as the prefix for relative index
	 * links.
	 */
	private String location;
	/**
	 * Site index, used as the host for index links that start with "/".
	 */
	private String booksite;
	
	public void parseSearchItem(ScallBackInterface callback, Lock readlock, String bsite, String loc, String html, 
			String regex,
    		String bookname,String bookindex, String bookauthor, String bookupdatetime, String booklastcharpter,
    		String bookcontent) {
        scallback = callback;
        location = loc;
        booksite = bsite;

		nativeparsesearchlist(readlock, html, regex, bookname, bookindex, bookauthor,
    			bookupdatetime, booklastcharpter, bookcontent);
	}

}
