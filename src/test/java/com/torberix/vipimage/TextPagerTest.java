package com.torberix.vipimage;

import static com.torberix.vipimage.ReaderBooks.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberix.download.BookFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The text pager the reader lays chapters out with: pages, positions, rules, and .json chapters of text and pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {
	static final int WIDTH = 320;
	static final int HEIGHT = 400;

	static TextPager open(String book, String page, RuleStore rules) {
		TextPager pager = new TextPager();
		pager.setConverter(rules);
		pager.open(book, new File(ReaderBooks.dir(book), page).getPath(), 0, 0);
		pager.scrollBy(1.6f, WIDTH, HEIGHT, true);
		return pager;
	}

	/** The texts of the pages from the top to the last, turning with the pager's next-page call. */
	static List<String> pages(TextPager pager) {
		List<String> pages = new ArrayList<String>();
		pages.add(pager.getChapterTitle());
		int top = pager.getMarginTop();
		while (pager.setHorizontal(true) && pager.getMarginTop() != top) {
			top = pager.getMarginTop();
			pages.add(pager.getChapterTitle());
		}
		return pages;
	}

	/** The first line on the page. */
	static String top(TextPager pager) {
		return pager.getChapterTitle().trim().split("\n")[0];
	}

	@Test
	public void pagesFollowEachOtherAndBackGoesToThePageBefore() throws Exception {
		ReaderBooks.textBook("pager", "", 1, 40);
		AppSettings.isKeepLine = false;
		TextPager pager = open("pager", "c1.txt", null);
		List<String> pages = pages(pager);
		assertTrue(pages.size() > 2);
		StringBuilder all = new StringBuilder();
		for (String page : pages) {
			all.append(page);
		}
		StringBuilder expected = new StringBuilder();
		for (int k = 0; k < 40; k++) {
			expected.append("\u3000\u3000").append(line(1, k));
		}
		// Without kept lines, each line shows on exactly one page, in order.
		assertEquals(expected.toString(), all.toString().replace("\n", ""));

		pager.setPageIndex(0);
		pager.setHorizontal(true);
		pager.setHorizontal(true);
		pager.setFullScreen(true);
		assertEquals(pages.get(1), pager.getChapterTitle());

		// With kept lines, the last line of a page opens the next one.
		AppSettings.isKeepLine = true;
		pager.setPageIndex(0);
		String first = pager.getChapterTitle().trim();
		pager.setHorizontal(true);
		assertEquals(first.substring(first.lastIndexOf('\n') + 1), top(pager));
	}

	@Test
	public void aCharacterPositionOpensThePageAtItsLine() throws Exception {
		ReaderBooks.textBook("pos", "", 1, 40);
		TextPager pager = open("pos", "c1.txt", null);
		pager.setHorizontal(true);
		pager.setHorizontal(true);
		String third = pager.getChapterTitle();
		int start = pager.getPageWidth();
		pager.setPageIndex(0);
		pager.setMode(start + 3);
		assertEquals(third, pager.getChapterTitle());
		pager.setMode(0);
		assertEquals("\u3000\u3000" + line(1, 0), top(pager));
		// Past the end: the last page, which holds the last line.
		pager.setMode(1000000);
		assertTrue(pager.getChapterTitle().contains(line(1, 39)));
	}

	@Test
	public void rulesReplaceTextInTheirOrderOnlyWhenSelectedAndBrokenOnesLeaveIt() throws Exception {
		ReaderBooks.textBook("rules", "", 1, 3);
		RuleStore rules = new RuleStore(new File(ReaderBooks.dir("rules"), "book.rule").getPath());
		rules.addRule("a", "正文", "内容");
		rules.addRule("b", "内容", "文字");
		rules.addRule("c", "句", "行", false);
		rules.saveRules();
		RuleStore saved = new RuleStore(new File(ReaderBooks.dir("rules"), "book.rule").getPath());
		assertEquals(3, saved.getRules().size());
		TextPager pager = open("rules", "c1.txt", saved);
		// The second rule works on the first one's result; the unselected third does nothing.
		assertTrue(pager.getChapterTitle(), pager.getChapterTitle().contains("第1章的文字，第0句。"));

		// A pattern that does not compile and an empty one leave the text; groups carry over.
		RuleStore odd = new RuleStore(null);
		odd.addRule("broken", "(正文", "x");
		odd.addRule("empty", "", "x");
		odd.addRule("groups", "第(\\d+)句", "句$1");
		assertEquals("第1章的正文，句7。", odd.applyRules("第1章的正文，第7句。"));
	}

	@Test
	public void jsonChapterLaysOutItsTextThenItsPictureWithinThePage() throws Exception {
		File dir = ReaderBooks.dir("json");
		dir.mkdirs();
		BookFileUtil.writeNativeFile(line(1, 0) + "\n", new File(dir, "t0.txt").getPath());
		ReaderBooks.bands(new File(dir, "i1.png"), 600, 300);
		BookFileUtil.writeNativeFile("{\"count\":3,\"c0\":{\"type\":0,\"path\":\"t0.txt\"},"
				+ "\"c1\":{\"type\":1,\"path\":\"i1.png\",\"width\":600,\"height\":300},"
				+ "\"c2\":{\"type\":1,\"path\":\"no-size.png\"}}", new File(dir, "c1.json").getPath());
		TextPager pager = open("json", "c1.json", null);
		assertTrue(pager.getChapterTitle().contains(line(1, 0)));
		java.lang.reflect.Field f = TextPager.class.getDeclaredField("items");
		f.setAccessible(true);
		List items = (List) f.get(pager);
		DrawItem picture = (DrawItem) items.get(items.size() - 1);
		assertEquals(1, picture.bitmapMode);
		assertEquals(new File(dir, "i1.png").getPath(), picture.getText());
		// Scaled to the text width, keeping its shape; the entry without a size is left out.
		assertTrue(picture.bottom <= WIDTH - AppSettings.padLeft - AppSettings.padRight);
		assertEquals(picture.bottom / 2, picture.left, 1);
		assertFalse(((DrawItem) items.get(items.size() - 2)).bitmapMode == 1);
	}

	@Test
	public void inFullWidthLayoutASpaceBecomesTheIdeographicSpace() throws Exception {
		File dir = ReaderBooks.dir("space");
		dir.mkdirs();
		BookFileUtil.writeNativeFile("第1章 雾起\n", new File(dir, "c1.txt").getPath());
		AppSettings.isAutoDbc = true;
		assertEquals("\u3000\u3000第1章\u3000雾起", top(open("space", "c1.txt", null)));
	}
}
