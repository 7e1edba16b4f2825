/*
 * Checks the rule engine that turns site pages into search results, chapter lists, cover addresses
 * and chapter text, using XPath expressions kept in JSON rule files. Most tests write RULE for
 * HOST into RuleManager.ruleDir(), refresh the app's rules and site list, and query
 * Sitemanager.findPageInterface against the StandInServer. ContentParser is also fed inline HTML
 * with no server. The last test writes a book.xml with BookFileUtil.saveBookXml, reads it back
 * with BookXmlParser, and checks which folders BookTool lists as books and that BookTool.remove
 * deletes one. Each test that starts the server stops it in a finally block.
 */
package com.torberix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torberix.AareadApp;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.ContentParser;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ListItem;
import com.torberix.rule.RuleManager;
import com.torberix.rule.StandInSite;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The site-rule evaluation (XPath 1.0 over the page) on the stand-in site's pages and on small pages made here,
 * its error paths, and the book files the download writes and reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSiteRulesTest {
	/**
	 * The rule file is named after this host, and the rule's search and result addresses are built
	 * on it.
	 */
	static final String HOST = "www.rules-site.example";
	/**
	 * Holds the server's files and the chapter text files the content tests save.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A rule that searches by GET with an encoded key, reads results with rule set 1 and the cover from the book page. */
	static final String RULE = "{\"sitename\":\"规则站\",\"version\":\"1\",\"searchrule\":{"
			+ "\"siteindex\":\"" + HOST + "\",\"searchwithget\":true,\"urlencoder\":true,\"searchencoder\":\"utf-8\","
			+ "\"searchurl\":\"http://" + HOST + "/search?type=author&key=@KEY@\",\"searchurlref\":\"http://" + HOST + "/\","
			+ "\"searchrulebase1\":\"//ul[@id='result']/li[contains(@class,'book')]\","
			+ "\"searchrulebookname1\":\"string(a[@class='name'])\",\"searchrulebookindex1\":\"string(a/@href)\","
			+ "\"searchrulebookauthor1\":\"normalize-space(span[@class='author'])\","
			+ "\"searchrulebooklastchapter1\":\"substring-after(string(span[@class='last']),' ')\"},"
			+ "\"contentrule\":{\"listrulebase\":\"//ul[@id='chapters']/li\",\"listrulename\":\"string(a)\","
			+ "\"listruleurl\":\"string(a/@href)\",\"coverhtmlrule\":\"concat('/cover/',string(//h1[@id='name']),'.jpg')\","
			+ "\"txtrulebase\":\"//div[@id='content']/p\",\"txtrule\":\"string(.)\",\"replacelist\":[{\"key\":\"很远的地方\",\"val\":\"海的那边\"}]}}";

	/**
	 * The order matters: the rule file must be on disk before refreshRules reads the rule folder,
	 * and refreshSiteInfos then rebuilds the site list from it.
	 */
	private StandInServer start() throws Exception {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		StandInServer server = StandInSite.start(folder.getRoot());
		new File(RuleManager.ruleDir()).mkdirs();
		BookFileUtil.writeNativeFile(RULE, RuleManager.ruleDir() + HOST + ".rule");
		((AareadApp) RuntimeEnvironment.getApplication()).refreshRules();
		RuleManager.refreshSiteInfos();
		return server;
	}

	@Test
	public void searchListChapterListCoverAndTextRulesOnTheSitesPages() throws Exception {
		StandInServer server = start();
		try {
			PageInterface site = Sitemanager.findPageInterface(HOST);
			ArrayList found = new ArrayList();
			// Index 1 selects the keys ending in 1; the key is URL-encoded as UTF-8 into @KEY@ of
			// the GET search URL.
			site.searchBook(1, "周远", found);
			assertEquals(1, found.size());
			ListItem book = (ListItem) found.get(0);
			assertEquals("海上来信", book.title);
			assertEquals("周远", book.author);
			// The summary comes from the last-chapter rule. For a last chapter "第一章 信",
			// substring-after the first space gives "信".
			assertEquals("信", book.summary);
			assertEquals("the site's own path gets its host", "http://" + HOST + "/book/2/", book.subtitle);
			assertEquals(HOST, book.siteId);

			((BaseBookParse) site).setcheckcover(true);
			ArrayList chapters = new ArrayList();
			site.getChapterList(new BookInfo(), book.subtitle, chapters, null);
			assertEquals(1, chapters.size());
			assertEquals("第一章 信", ((ListItem) chapters.get(0)).title);
			assertEquals("relative links join the page's folder", "http://" + HOST + "/book/2/1.html", ((ListItem) chapters.get(0)).siteId);
			// The cover rule concatenates '/cover/', the h1 name and '.jpg', giving
			// /cover/海上来信.jpg, and the host is put in front.
			assertEquals("http://" + HOST + "/cover/海上来信.jpg", site.getCoverUrl(book.subtitle));

			// The chapter's text, with the rule's replacements made in the page.
			String url = ((ListItem) chapters.get(0)).siteId;
			// getChapterHtml fetches the page, and getChapterContent parses it with the txt rules
			// and saves the text to 1.txt.
			String text = site.getChapterContent(url, site.getChapterHtml(url, null, null), folder.newFile("1.txt").getPath()).getContent();
			// The replacelist entry turns 很远的地方 in the page into 海的那边 before the text is read, and
			// each paragraph ends with a newline.
			assertEquals("信是从海的那边寄来的。\n", text);
		} finally {
			StandInSite.stop(server);
		}
	}

	@Test
	public void aResultThatNeedsItsBookPageTakesNameAndAuthorFromIt() throws Exception {
		StandInServer server = start();
		try {
			// The list gives only the link; the book page (rule set 3) gives the rest.
			String host = "www.rules-two.example";
			BookFileUtil.writeNativeFile("{\"sitename\":\"规则站二\",\"version\":\"1\",\"searchrule\":{\"siteindex\":\"" + host + "\","
					+ "\"searchurl\":\"http://" + host + "/search\",\"searchkey\":\"key\",\"searchencoder\":\"utf-8\","
					+ "\"searchneedscreatebook\":true,\"searchrulebase\":\"//li[@class='book']\",\"searchrulebookname\":\"string(a)\","
					+ "\"searchrulebookindex\":\"string(a/@href)\",\"searchrulebase3\":\"//body\","
					+ "\"searchrulebookname3\":\"string(h1[@id='name'])\",\"searchrulebookauthor3\":\"string(p[@id='author'])\"},"
					+ "\"contentrule\":{\"listrulebase\":\"//ul[@id='chapters']/li\",\"listrulename\":\"string(a)\",\"listruleurl\":\"string(a/@href)\"}}",
					RuleManager.ruleDir() + host + ".rule");
			((AareadApp) RuntimeEnvironment.getApplication()).refreshRules();
			ArrayList found = new ArrayList();
			// Index 0 uses the keys with no number suffix. With searchneedscreatebook set, the
			// author comes from the book page through the keys ending in 3.
			Sitemanager.findPageInterface(host).searchBook(0, "来信", found);
			assertEquals(1, found.size());
			ListItem book = (ListItem) found.get(0);
			assertEquals("海上来信", book.title);
			assertEquals("周远", book.author);
			assertEquals("http://" + host + "/book/2/", book.subtitle);
		} finally {
			StandInSite.stop(server);
		}
	}

	@Test
	public void anUnknownSiteHasNoParserAndAnEmptyResultPageFindsNothing() throws Exception {
		StandInServer server = start();
		try {
			// A full URL works as the lookup argument as well as a host. That is how HOST's book
			// URL below finds its parser, while a host with no rule gives null.
			assertNull(Sitemanager.findPageInterface("http://www.nowhere.example/book/1/"));
			assertNull(Sitemanager.findSiteInfo("www.nowhere.example"));
			ArrayList found = new ArrayList();
			Sitemanager.findPageInterface("http://" + HOST + "/book/2/").searchBook(1, "无名氏", found);
			// No result row matches this author, so nothing is added and no error is raised.
			assertEquals(0, found.size());
		} finally {
			StandInSite.stop(server);
		}
	}

	@Test
	public void contentRulesGiveTheTextOrTheImagesOfAPage() throws Exception {
		String page = "<html><body><div id='text'><p>第一段，<b>有粗体</b>。</p><p> </p><p>第二段<br>换行</p></div>"
				+ "<div id='ad'><p>广告</p></div></body></html>";
		File saved = folder.newFile("c1.txt");
		ContentParser text = new ContentParser();
		// The text rule pair comes first and the image rule pair second; the three trailing
		// arguments are null here.
		text.parsechaptercontent(null, page, "http://" + HOST + "/book/1/", saved.getPath(), "//div[@id='text']/p", "string(.)",
				"//div[@id='text']//img", "string(@src)", null, null, null);
		assertFalse(text.getChapter().isImgPage());
		// Bold text is merged into its paragraph, the paragraph holding only a space is dropped,
		// and <br> splits a paragraph into lines, each ending with a newline.
		assertEquals("第一段，有粗体。\n第二段\n换行\n", text.getChapter().getContent());
		assertEquals("the text is saved as the chapter's page", "第一段，有粗体。\n第二段\n换行\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// No p elements match here, so the image rule is used. The relative src p1.jpg joins the
		// book folder, and /img/p2.jpg joins the host.
		String pictures = "<div id='text'><img src='p1.jpg'><img src='/img/p2.jpg'></div>";
		ContentParser images = new ContentParser();
		images.parsechaptercontent(null, pictures, "http://" + HOST + "/book/1/", folder.newFile("c2.txt").getPath(),
				"//div[@id='text']/p", "string(.)", "//div[@id='text']//img", "string(@src)", null, null, null);
		assertTrue(images.getChapter().isImgPage());
		assertArrayEquals(new String[] { "http://" + HOST + "/book/1/p1.jpg", "http://" + HOST + "/img/p2.jpg" }, images.getChapter().getImgList());
	}

	@Test
	public void bookXmlKeepsChapterPagesAndAddressesWithQueriesAndTheShelfListsOnlyBookFolders() throws Exception {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		BookInfo info = new BookInfo();
		info.bookName = "山间小记";
		// The & in the query string and the quotes in the chapter name check that the XML written
		// escapes and reads them back unchanged.
		info.bookPath = "http://" + HOST + "/book/1/?a=1&b=2";
		info.author = "林青";
		ArrayList chapters = new ArrayList();
		ChapterItem chapter = new ChapterItem();
		chapter.name = "第一章 \"出门\"";
		chapter.dir = "http://" + HOST + "/book/1/1.html?p=1&q=2";
		chapter.addPage("k1.txt");
		chapter.addPage("k1_2.txt");
		chapters.add(chapter);
		// The book's folder is made before saveBookXml writes into it.
		new File(AppSettings.aaReadPath, "书A").mkdirs();
		BookFileUtil.saveBookXml("书A", info, chapters);

		ArrayList read = new ArrayList();
		BookXmlParser parser = new BookXmlParser("书A", read);
		assertTrue(parser.isSuccess());
		assertEquals("山间小记", parser.getBookInfo().bookName);
		assertEquals(info.bookPath, parser.getBookInfo().bookPath);
		// totalchapter is set from the number of chapters saved, one here.
		assertEquals(1, parser.getBookInfo().totalchapter);
		ChapterItem back = (ChapterItem) read.get(0);
		assertEquals(chapter.name, back.name);
		assertEquals(chapter.dir, back.dir);
		assertArrayEquals(new String[] { "k1.txt", "k1_2.txt" }, back.pages);
		// A folder that does not exist reads as a failure, not as an exception.
		assertFalse(new BookXmlParser("没有的书", new ArrayList()).isSuccess());

		// The exact list expected is 书A then 书B, so rule, cache and the dot-named folder must be
		// left out of the books.
		for (String name : new String[] { "rule", "cache", ".hidden", "书B" }) {
			new File(AppSettings.aaReadPath, name).mkdirs();
		}
		ArrayList books = new ArrayList();
		new BookTool().listBookFile(AppSettings.aaReadPath, books);
		ArrayList names = new ArrayList();
		for (Object item : books) {
			names.add(((ListItem) item).title);
		}
		assertEquals("[书A, 书B]", names.toString());
		// remove returns 0 here, and the folder with its book.xml is gone afterwards.
		assertEquals(0, BookTool.remove(new File(AppSettings.aaReadPath, "书A").getPath()));
		assertFalse(new File(AppSettings.aaReadPath, "书A").exists());
	}
}
