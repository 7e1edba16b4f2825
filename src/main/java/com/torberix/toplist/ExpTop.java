/*
 * Fetches one page of a site's ranking list and turns it into TopItem entries. getTopList builds
 * the page URL from the TopInfo settings, fetches the html with the configured encoding, and hands
 * it to a TopParser that appends items to the caller's list.
 */
package com.torberix.toplist;

import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class ExpTop extends BaseBookParse implements TopInterface {
	public ExpTop(TopInfo topinfo, TopDefine topdefine) {
		super(AppSettings.appContext);
		this.topinfo = topinfo;
		this.topdefine = topdefine;
	}

	private void createbook(ArrayList lists) {
		PageInterface pagehandle = Sitemanager.findPageInterface(topinfo
				.getSiteurl());
		if (pagehandle != null) {
			for (TopItem topitem : (ArrayList<TopItem>) lists) {
				ListItem book = pagehandle.createBook(topitem.getChapterUrl());
				if (book != null) {
					topitem.setChapterUrl(book.subtitle);
				}
			}
		}
	}

	@Override
	public void getTopList(int pageno, ArrayList lists) {
		// Every path through the body breaks or returns, so it runs at most once. A list that
		// already holds items is left untouched and nothing is fetched.
		while (lists.size() <= 0) {
			try {
				String url = null;
				String firsturl = topinfo.getFirsturl();
				String baseurl = topinfo.getBaseurl();
				if (baseurl != null) {
					if (baseurl.length() == 0)
						break;
				} else {
					break;
				}
				// a base url without a page placeholder has only one page
				if (baseurl.indexOf("@PAGENO@") > 0) {
					// For example, a base ending in list_@PAGENO@ with pageno 3 becomes list_3.
					baseurl = baseurl.replace("@PAGENO@", String
							.valueOf(pageno));
				} else if (pageno > 1) {
					return;
				}
				url = baseurl;
				// The first-page URL wins only for page 1, and only when it is longer than one
				// character.
				if (firsturl != null && firsturl.length() > 1 && pageno == 1) {
					url = firsturl;
				}
				String encode = topinfo.getEncoder();
				// A missing or empty encoder falls back to GBK.
				if (encode == null || encode.length() == 0) {
					encode = "GBK";
				}
				String html = getTopHtml(url, encode, null, null);
				TopParser topparser = new TopParser();
				topparser.parseTopList(lists, html, topdefine, topinfo);
				break;
			} catch (Exception e) {
				break;
			}
		}
	}

	@Override
	public String getTopName() {
		return topinfo.getName();
	}

	public TopInfo topinfo;
	public TopDefine topdefine;
}
