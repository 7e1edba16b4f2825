/*
 * Mutable bean with a getter and setter per field, except issupporthead, which has only a setter.
 * inuse is also public, so it can change without going through setInuse.
 */
package com.torberix.download.booksite;

/**
 * 一个书站的简要信息（站名、地址即siteindex、别名、打开地址、是否启用）
 */
public class SiteInfo {
	private String name;
	private String address;
	private String alias;
	private String openurl;
	public boolean inuse;
	private boolean issupporthead;
	private boolean isneedjavascript;

	public SiteInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getOpenurl() {
		return openurl;
	}

	public void setOpenurl(String openurl) {
		this.openurl = openurl;
	}

	public boolean isInuse() {
		return inuse;
	}

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	public void setIssupporthead(boolean issupporthead) {
		this.issupporthead = issupporthead;
	}

	public boolean isIsneedjavascript() {
		return isneedjavascript;
	}

	public void setIsneedjavascript(boolean isneedjavascript) {
		this.isneedjavascript = isneedjavascript;
	}

	/**
	 * Returns the name alone, so lists that show this object by its string display the site name;
	 * a null name yields null.
	 */
	@Override
	public String toString() {
		return name;
	}
}
