package com.torberix.rule;

/**
 * One entry of an online rule list.
 */
class SiteListItem {
	String siteindex;
	String siteurl;
	int version;
}
