/*
 * Pairs a search page's address and HTML, both starting empty rather than null.
 */
package com.torberix.download.booksite;

/**
 * 找到的一个搜索内容
 */
public class Sret {
	/**
	 * 来源
	 */
    public String root;
    /**
    * html
    */
    public String html;
    
    public Sret() {
    	root = "";
    	html = "";
    }
}
