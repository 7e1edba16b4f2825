package com.torberix.toplist;

/**
 * One ranking of a site: the first page url, the url of later pages with @PAGENO@, the page
 * encoding and the index of the parse rule (TopDefine) it uses.
 */
public class TopInfo {
	private boolean inuse;
	private String name;
	private String siteurl;
	private String baseurl;
	private String firsturl;
	private String ruleindex;
	private String encoder;

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteurl() {
		return siteurl;
	}

	public void setSiteurl(String siteurl) {
		this.siteurl = siteurl;
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public String getRuleindex() {
		return ruleindex;
	}

	public void setRuleindex(String ruleindex) {
		this.ruleindex = ruleindex;
	}

	public String getEncoder() {
		return encoder;
	}

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}
}
