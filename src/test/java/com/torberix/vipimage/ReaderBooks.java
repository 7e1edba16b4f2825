package com.torberix.vipimage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.service.UpdateService;
import com.torberix.readbook.ChapterItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Book folders as the download service leaves them under the storage root (chapter pages, then
 * book.xml written by the app's own writer), and the reader opened with the Intent the app's callers build.
 */
final class ReaderBooks {
	static final String NAME = "测试书";

	private ReaderBooks() {
	}

	static File dir(String book) {
		return new File(AppSettings.aaReadPath, book);
	}

	/** A line of chapter chapter (1-based), as the page text and the tests both spell it. */
	static String line(int chapter, int k) {
		return "第" + chapter + "章的正文，第" + k + "句。";
	}

	/** Text chapters c1.txt.. of the given number of lines each. */
	static void textBook(String book, String bookPath, int chapters, int lines) throws Exception {
		String[] pages = new String[chapters];
		for (int i = 1; i <= chapters; i++) {
			StringBuilder text = new StringBuilder();
			for (int k = 0; k < lines; k++) {
				text.append(line(i, k)).append('\n');
			}
			pages[i - 1] = "c" + i + ".txt";
			dir(book).mkdirs();
			BookFileUtil.writeNativeFile(text.toString(), new File(dir(book), pages[i - 1]).getPath());
		}
		saveBook(book, bookPath, pages);
	}

	/**
	 * Image pages p1.png.. (or .jpg), pagesPerChapter[i] of them in chapter i; page n (from 1) is
	 * 350 - 50n pixels wide, so the width tells which page is shown.
	 */
	static void imageBook(String book, String bookPath, String ext, int... pagesPerChapter) throws Exception {
		dir(book).mkdirs();
		String[][] pages = new String[pagesPerChapter.length][];
		int n = 0;
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new String[pagesPerChapter[i]];
			for (int k = 0; k < pages[i].length; k++) {
				n++;
				pages[i][k] = "p" + n + "." + ext;
				bands(new File(dir(book), pages[i][k]), 350 - 50 * n, 1000);
			}
		}
		saveBook(book, bookPath, pages);
	}

	static void bands(File file, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int y = 20; y < h - 20; y += 40) {
			for (int yy = y; yy < y + 20; yy++) {
				for (int x = 30; x < w - 30; x++) {
					if ((x / 10) % 3 != 0) {
						b.setPixel(x, yy, Color.BLACK);
					}
				}
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** book.xml: chapters named 第N章, one page each. */
	static void saveBook(String book, String bookPath, String[] pages) {
		String[][] each = new String[pages.length][];
		for (int i = 0; i < pages.length; i++) {
			each[i] = new String[] { pages[i] };
		}
		saveBook(book, bookPath, each);
	}

	static void saveBook(String book, String bookPath, String[][] pages) {
		BookInfo info = new BookInfo();
		info.bookName = NAME;
		info.bookPath = bookPath;
		info.totalchapter = pages.length;
		ArrayList chapters = new ArrayList();
		for (int i = 0; i < pages.length; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.name = "第" + (i + 1) + "章";
			chapter.dir = bookPath + "/" + (i + 1) + ".html";
			for (String page : pages[i]) {
				chapter.addPage(page);
			}
			chapters.add(chapter);
		}
		BookFileUtil.saveBookXml(book, info, chapters);
	}

	/** The Intent the chapter screen builds for a cached chapter (ChapterActivity.openChapter). */
	static Intent fromChapterScreen(String book, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookSavePath", book);
		bundle.putString("bookName", NAME);
		bundle.putInt("position", position);
		bundle.putBoolean("isAuto", false);
		bundle.putBoolean("isfromchapter", false);
		intent.putExtras(bundle);
		return intent;
	}

	/** The Intent the history tab builds for a book row (BookHisFragement.openVipImage). */
	static Intent fromHistory(com.torberix.his.BookHis his) {
		Intent intent = fromChapterScreen(his.title, Integer.parseInt(his.index));
		intent.putExtra("bookName", his.title);
		intent.putExtra("isAuto", true);
		return intent;
	}

	/** The Intent the shelf builds for a book folder (BooklistFragement.openVipImage): no chapter, the book's own. */
	static Intent fromShelf(String book) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipImageActivity.class);
		intent.putExtra("issearchbook", false);
		intent.putExtra("bookName", book);
		intent.putExtra("bookSavePath", book);
		intent.putExtra("isAuto", true);
		intent.putExtra("isfromchapter", false);
		return intent;
	}

	/** The Intent the bookmarks tab builds for a book mark (BookFavFragement.openItem). */
	static Intent fromBookmark(com.torberix.his.BookHis his) {
		Intent intent = fromHistory(his);
		intent.putExtra("path", Integer.parseInt(his.path));
		intent.putExtra("line", Integer.parseInt(his.line));
		intent.putExtra("pos", his.pos);
		intent.putExtra("isfromfav", true);
		return intent;
	}

	/** Lets bindService hand over the download service's binder, as the system does. */
	static UpdateService connectDownloadService() {
		return com.torberix.StartTest.connectDownloadService();
	}

	interface Check {
		boolean done() throws Exception;
	}

	/** Idles the main looper while the reader's threads load, until the check holds (or about 5 s pass). */
	static void idleUntil(Check check) throws Exception {
		for (int i = 0; i < 100 && !holds(check); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A page read while the reader's thread lays it out may meet no line yet: that counts as not yet. */
	private static boolean holds(Check check) throws Exception {
		try {
			return check.done();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** The controller of the reader last opened (to pause, resume or stop it). */
	static org.robolectric.android.controller.ActivityController<VipImageActivity> controller;

	/** Lets the reader's threads and the main looper run for about a second. */
	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the reader with the Intent and waits for its first page. */
	static VipImageActivity open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(VipImageActivity.class, intent).setup();
		final VipImageActivity reader = controller.get();
		idleUntil(() -> pageType(reader) >= 0
				&& (pageType(reader) != VipImageActivity.TXTPAGE || reader.commview == null || page(reader).length() > 0));
		return reader;
	}

	static int pageType(VipImageActivity reader) throws Exception {
		java.lang.reflect.Field f = VipImageActivity.class.getDeclaredField("pagetype");
		f.setAccessible(true);
		return f.getInt(reader);
	}

	/** The text on the shown page. */
	static String page(VipImageActivity reader) {
		return reader.commview.getPageContent();
	}

	/** Waits until the shown page's text changes from before. */
	static String nextPageText(VipImageActivity reader, String before) throws Exception {
		idleUntil(() -> !before.equals(page(reader)));
		return page(reader);
	}
}
