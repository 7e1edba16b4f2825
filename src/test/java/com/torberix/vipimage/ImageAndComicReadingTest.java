/*
 * Reads image and comic books in VipImageActivity and checks, through private fields read by
 * reflection, how pages are cut and where reading resumes. An image book opens as GIFPAGE:
 * GifPageRenderer cuts each picture into blocks of ink and reflows them into lines, paging down
 * walks those lines into the next chapter, and leaving saves chapter and line. A comic opens as
 * JPGPAGE with whole pictures in ComicImageView, resuming at a marked page. A JSON chapter mixes
 * text and a picture on a TXTPAGE whose picture opens large in an ImagePopup.
 */
package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.his.BookHis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/** A downloaded image book (pages cut into lines of ink) and a comic (whole pictures). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndComicReadingTest {
	@Before
	public void service() {
		ReaderBooks.connectDownloadService();
	}

	/**
	 * The field is looked up on the given class, not the owner's runtime class, so a field
	 * declared on a superclass is reached by passing that class.
	 */
	static Object field(Object owner, Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Sends only the key-down event, then settles so the turned page is in place before the caller
	 * checks it.
	 */
	static void pageDown(VipImageActivity reader) throws Exception {
		reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		ReaderBooks.settle();
	}

	@Test
	public void imageBookIsCutIntoLinesZoomsPagesOnIntoTheNextChapterAndKeepsItsLine() throws Exception {
		ReaderBooks.imageBook("img", "http://example.com/img", "png", 1, 1);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("img", 0));
		assertEquals(VipImageActivity.GIFPAGE, ReaderBooks.pageType(reader));
		// currentPage is read once and kept, so the zoom below must change this same renderer's
		// lines.
		Object renderer = field(reader.commview, CommBookView.class, "currentPage");
		List blocks = (List) field(renderer, GifPageRenderer.class, "blocks");
		// 24 bands of ink, 20 rows each, 40 rows apart: more than a screen.
		assertEquals(24, blocks.size());
		assertEquals(60, ((ImageBlock) blocks.get(1)).start);
		assertEquals(20, ((ImageBlock) blocks.get(1)).height);
		// Line count before zooming, compared with the count after it.
		int lines = ((List) field(renderer, GifPageRenderer.class, "lines")).size();
		assertTrue(lines > 1);
		// The menu's zoom: the bands are cut into more, narrower lines.
		reader.showPopuMenu();
		android.widget.GridView grid = (android.widget.GridView) reader.pop.getContentView().findViewById(R.id.g6);
		// Position 1 of the menu grid zooms in; the same blocks are then cut into more lines.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ReaderBooks.settle();
		assertTrue(((List) field(renderer, GifPageRenderer.class, "lines")).size() > lines);
		reader.doPopDismiss();

		int line = reader.commview.getCurrentLine();
		pageDown(reader);
		// One page down stays in chapter 0 but moves the current line forward.
		assertEquals(0, VipImageActivity.currentposition);
		assertTrue(reader.commview.getCurrentLine() > line);
		// At most 20 more pages, stopping as soon as the chapter changes, so a reader that never
		// turns the chapter fails the next assert instead of looping.
		for (int i = 0; i < 20 && VipImageActivity.currentposition == 0; i++) {
			pageDown(reader);
		}
		assertEquals(1, VipImageActivity.currentposition);
		// One more page inside chapter 1, so there is a line other than 0 to keep.
		pageDown(reader);
		int kept = reader.commview.getCurrentLine();
		assertTrue(kept > 0);

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The history file is read only once the activity is finishing.
		ReaderBooks.idleUntil(() -> reader.isFinishing());
		BookInfo saved = new BookInfo();
		BookFileUtil.loadBookHis("img", saved);
		assertEquals(1, saved.currentchapter);
		BookHis his = new BookHis(1);
		his.title = "img";
		his.index = String.valueOf(saved.currentchapter);
		// The history entry carries only the title and chapter, yet the reader must come back on
		// the kept line as well.
		VipImageActivity again = ReaderBooks.open(ReaderBooks.fromHistory(his));
		assertEquals(1, VipImageActivity.currentposition);
		assertEquals(kept, again.commview.getCurrentLine());
	}

	@Test
	public void comicOpensAtTheMarkedPageKeepsItAndItsNextButtonGoesOnToTheNextChapter() throws Exception {
		// Chapter 1 has pages p1 (300 wide) and p2 (250), chapter 2 has p3 (200).
		ReaderBooks.imageBook("comic", "", "jpg", 2, 1);
		// The mark names chapter 0 and page path 1, so the comic must open on p2, recognised by
		// its width of 250.
		BookHis mark = new BookHis(1);
		mark.title = "comic";
		mark.index = "0";
		mark.path = "1";
		mark.line = "0";
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromBookmark(mark));
		assertEquals(VipImageActivity.JPGPAGE, ReaderBooks.pageType(reader));
		ComicImageView comic = (ComicImageView) field(reader, VipImageActivity.class, "comicview");
		assertEquals(250, ((Bitmap) field(comic, ComicImageView.class, "bitmap")).getWidth());

		// Leaving keeps the page; the shelf reopens it there.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ReaderBooks.idleUntil(() -> reader.isFinishing());
		BookInfo saved = new BookInfo();
		BookFileUtil.loadBookHis("comic", saved);
		// The chapter is 0 and currentchapterindex 1 is the page within it, p2.
		assertEquals(0, saved.currentchapter);
		assertEquals(1, saved.currentchapterindex);
		VipImageActivity again = ReaderBooks.open(ReaderBooks.fromShelf("comic"));
		ComicImageView comic2 = (ComicImageView) field(again, VipImageActivity.class, "comicview");
		// The reopened comic loads its bitmap after opening, so the width is read only once one is
		// there.
		ReaderBooks.idleUntil(() -> field(comic2, ComicImageView.class, "bitmap") != null);
		assertEquals(250, ((Bitmap) field(comic2, ComicImageView.class, "bitmap")).getWidth());

		((android.view.View) comic2.getParent()).findViewById(R.id.d0).performClick();
		// The next button on the chapter's last page moves to chapter 1, whose only page, p3, is
		// 200 wide; the wait covers the switch and the new bitmap.
		ReaderBooks.idleUntil(() -> VipImageActivity.currentposition == 1);
		assertEquals(1, VipImageActivity.currentposition);
		ReaderBooks.idleUntil(() -> field(comic2, ComicImageView.class, "bitmap") != null
				&& ((Bitmap) field(comic2, ComicImageView.class, "bitmap")).getWidth() == 200);
		assertEquals(200, ((Bitmap) field(comic2, ComicImageView.class, "bitmap")).getWidth());
	}

	@Test
	public void jsonChapterShowsTextAndPictureAndATapOnThePictureOpensItLargeUntilTappedAgain() throws Exception {
		java.io.File dir = ReaderBooks.dir("mixed");
		dir.mkdirs();
		com.torberix.download.BookFileUtil.writeNativeFile(ReaderBooks.line(1, 0) + "\n", new java.io.File(dir, "t0.txt").getPath());
		ReaderBooks.bands(new java.io.File(dir, "i1.png"), 200, 100);
		// count gives the number of entries c0 and c1: type 0 is a text file and type 1 a picture
		// with its width and height, both paths relative to the book folder.
		com.torberix.download.BookFileUtil.writeNativeFile("{\"count\":2,\"c0\":{\"type\":0,\"path\":\"t0.txt\"},"
				+ "\"c1\":{\"type\":1,\"path\":\"i1.png\",\"width\":200,\"height\":100}}", new java.io.File(dir, "c1.json").getPath());
		ReaderBooks.saveBook("mixed", "", new String[] { "c1.json" });
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("mixed", 0));
		// A chapter file in JSON opens as a text page even though it holds a picture.
		assertEquals(VipImageActivity.TXTPAGE, ReaderBooks.pageType(reader));
		assertTrue(ReaderBooks.page(reader).contains(ReaderBooks.line(1, 0)));

		// The screen draws the page (which loads its picture) before the finger comes.
		reader.commview.draw(new android.graphics.Canvas(Bitmap.createBitmap(reader.commview.getWidth(), reader.commview.getHeight(),
				Bitmap.Config.ARGB_8888)));
		// Steps down the view 5 pixels at a time until getPageAt gives the item with bitmapMode 1,
		// the picture; y ends at the view's height when there is none.
		PageRenderer page = (PageRenderer) field(reader.commview, CommBookView.class, "currentPage");
		int y = 0;
		while (y < reader.commview.getHeight() && (page.getPageAt(y) == null || page.getPageAt(y).bitmapMode != 1)) {
			y += 5;
		}
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart are handled as a tap on the picture.
		reader.commview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
		reader.commview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, y, 0));
		ImagePopup large = (ImagePopup) field(reader.commview, CommBookView.class, "menuHelper");
		assertTrue(large.popupWindow.isShowing());
		PhotoView photo = (PhotoView) large.popupWindow.getContentView().findViewById(R.id.fu);
		DrawItem shown = (DrawItem) field(photo, PhotoView.class, "pageData");
		// The large view's item holds the picture's file path as its text, the path the JSON gave
		// joined to the book folder.
		assertEquals(new java.io.File(dir, "i1.png").getPath(), shown.getText());
		assertTrue(field(photo, PhotoView.class, "bitmap") != null);
		// A tap on it closes it, and the reader stays.
		photo.performClick();
		ReaderBooks.settle();
		assertFalse(large.popupWindow.isShowing());
		assertFalse(reader.isFinishing());
	}
}
