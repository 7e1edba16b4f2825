package com.torberix.download.booksite;

public class CoverParser {
	private String coverurl;

	/**
	 * Every caller passes the rule first and the page second.
	 */
	private void nativeparsecoverhtml(Object lock, String coverrule, String data) {
		String url = HtmlRule.value(HtmlRule.parse(data), coverrule);
		if (url != null && url.trim().length() > 0)
			addcoverurl(url.trim());
	}

	/**
	 * The rule is a URL pattern whose two %s take the last two path parts of the book URL.
	 */
	private void nativeparsecoverurl(Object lock, String coverrule, String index, String page) {
		try {
			addcoverurl(String.format(coverrule, index, page));
		} catch (Exception e) {
			// a pattern that does not fit gives no cover
		}
	}

	public void addcoverurl(String url) {
		coverurl = url;
	}

	/**
	 * Returns the cover URL exactly as found, without resolving it.
	 */
	public String formathtml(Object lock, String data, String coverrule) {
		coverurl = null;
		if (data != null && coverrule != null)
			nativeparsecoverhtml(lock, data, coverrule);
		return coverurl;
	}

	public String parsecoverhtml(Object lock, String coverurl, String data, String coverrule) {
		this.coverurl = null;
		if (data != null && coverrule != null) {
			nativeparsecoverhtml(lock, data, coverrule);
			if (this.coverurl != null) {
				String headurl = null;
				if (coverurl != null) {
					int index = coverurl.lastIndexOf("/");
					if (index >= 0)
						headurl = coverurl.substring(0, index + 1);
				}
				this.coverurl = Sitemanager.linkurl(headurl, this.coverurl);
			}
		}
		return this.coverurl;
	}

	public String parsecoverurl(Object lock, String url, String coverrule) {
		coverurl = null;
		if (coverrule == null)
			return coverurl;
		coverurl = null;
		try {
			url = url.substring(0, url.lastIndexOf("/"));
		} catch (Exception exception) {
		}
		String tmp[] = url.split("/");
		if (tmp.length < 2)
			return coverurl;
		String index = tmp[tmp.length - 2];
		String page = tmp[tmp.length - 1];
		if (index == null || page == null)
			return coverurl;
		nativeparsecoverurl(lock, coverrule, index, page);
		return coverurl;
	}
}
