/*
 * Checks TopParser.parseTopList on fixed page strings: each node that rulebase matches becomes one
 * TopItem, with its fields read by XPath string() expressions relative to that node. The TopInfo's
 * siteurl is the host that relative links are joined to. rulejson decides how a page is unwrapped
 * before parsing.
 */
package com.torberix.toplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

/** The ranking page rules: one item per base node, fields read relative to it, site links made whole. */
public class TopParserTest {
	/**
	 * The first book name has a newline inside, and the expected name has the two parts joined
	 * with nothing between. The second link is absolute, on another host, so it must not be
	 * prefixed.
	 */
	private static final String PAGE = "<html><body><ul>"
			+ "<li><i>1</i><a href=\"/book/1/\">山间\n小记</a><span>林青</span></li>"
			+ "<li><i>2</i><a href=\"http://other.example/b/2\">海上来信</a><span>周远</span></li>"
			+ "</ul></body></html>";

	/**
	 * Only rulejson varies between calls; the other rules read the a, href, span and i values of
	 * each li.
	 */
	private static TopDefine rule(String rulejson) {
		TopDefine define = new TopDefine();
		define.rulebase = "//li";
		define.rulebookname = "string(a)";
		define.rulebookindex = "string(a/@href)";
		define.rulebookauthor = "string(span)";
		define.ruletoporder = "string(i)";
		define.rulejson = rulejson;
		return define;
	}

	private static ArrayList parse(String page, String rulejson) {
		TopInfo info = new TopInfo();
		info.setSiteurl("www.book-site.example");
		ArrayList items = new ArrayList();
		new TopParser().parseTopList(items, page, rule(rulejson), info);
		return items;
	}

	@Test
	public void itemsPerBaseNodeWithSiteLinksMadeWhole() {
		ArrayList items = parse(PAGE, null);
		assertEquals(2, items.size());
		TopItem first = (TopItem) items.get(0);
		assertEquals("山间小记", first.getBookname());
		assertEquals("http://www.book-site.example/book/1/", first.getChapterUrl());
		assertEquals("林青", first.getAuthor());
		assertEquals("1", first.getOrder());
		assertEquals("www.book-site.example", first.getBooksite());
		// TopDefine.ruletype is never set by rule(), so getType must come back null.
		assertNull("a field without a rule stays unset", first.getType());
		assertEquals("http://other.example/b/2", ((TopItem) items.get(1)).getChapterUrl());
	}

	@Test
	public void jsonPagesAreReadUnderTheRuleKeyAndAPageThatIsNotJsonIsParsedAsItIs() {
		// Quotes and newlines are escaped so that the whole page becomes one JSON string value
		// under the key html.
		String json = "{\"html\":\"" + PAGE.replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
		assertEquals(2, parse(json, "html").size());
		assertEquals(2, parse(PAGE, "html").size());
		assertEquals("no base node, no items", 0, parse("<html><body><p>空</p></body></html>", null).size());
		// a JSON list in a script answer becomes one div a book, its keys tags
		TopInfo info = new TopInfo();
		info.setSiteurl("www.book-site.example");
		TopDefine define = new TopDefine();
		define.rulejson = "dmzj";
		define.rulebase = "//div";
		define.rulebookname = "string(name)";
		define.rulebookindex = "string(url)";
		ArrayList items = new ArrayList();
		// The array sits inside a script call; with rulejson "dmzj" each element becomes one div
		// whose keys are child tags. rulebookname therefore reads string(name).
		new TopParser().parseTopList(items, "show([{\"name\":\"山间小记\",\"url\":\"/book/1/\"},{\"name\":\"海上来信\",\"url\":\"/book/2/\"}]);", define, info);
		assertEquals(2, items.size());
		assertEquals("海上来信", ((TopItem) items.get(1)).getBookname());
		assertEquals("http://www.book-site.example/book/2/", ((TopItem) items.get(1)).getChapterUrl());
	}
}
