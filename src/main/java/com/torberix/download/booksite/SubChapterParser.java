/*
 * Pulls sub-chapter addresses out of HTML with HtmlRule.rows and appends each to the caller's list
 * after stripping all whitespace and resolving it against baseurl through Sitemanager.linkurl.
 * parseChapterList must set the list and baseurl before parsing starts.
 */
package com.torberix.download.booksite;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.regex.Pattern;

public class SubChapterParser {

	private void nativeParseSubChapterList(Object readlock, 
			String html,
			String rule,
			String rule1) {
		for (String[] row : HtmlRule.rows(html, rule, rule1)) {
			addchapterlist(row[0]);
		}
	}

    private ArrayList chapterlist;
	
	
	private final Pattern _pattern   = Pattern.compile("\\s*");
    private String transform(String str)
    {
        return _pattern.matcher(str).replaceAll("");
    }
	
	private String baseurl;
	
	/**
	 * " a b.html " is stored as "ab.html". Null content is appended as null, and a null baseurl
	 * leaves the stripped address as it is.
	 */
	public void addchapterlist(String content) {
		String url = null;
		if(content != null) {
			url = transform(content);
		}
		if(baseurl != null) {
	    	url = Sitemanager.linkurl(baseurl, url);
	    }
		chapterlist.add(url);
	}
	
	public void parseChapterList(Lock readlock, ArrayList list, String baseurl, String html,
			String rule, String rule1) {
		this.baseurl = baseurl;
		this.chapterlist = list;
		nativeParseSubChapterList(readlock, html, rule, rule1);
	}

}
